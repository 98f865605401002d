/*
 * Public, mutable group holding a bucket name, an ImageItem list, and a separate count that starts
 * at zero.
 */
package com.bralevo.guard.android.agent.model;

import java.util.List;

/**
 * 功能:本地图片的实体类
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
