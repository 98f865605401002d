package com.bralevo.guard.android.agent.model;

/**
 * 本地图片。ImageBucket holds a list of them; nothing in the app reads a member of it, so it
 * carries none.
 */
public class ImageItem {
}
