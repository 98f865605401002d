/*
 * Holds one video file's id, name, path, duration and size in public fields.
 */
package com.bralevo.guard.android.agent.domain;

public class VideoEntity {
    public int ID;
    /** 文件名(带后缀)*/
    public String title;
    /** 文件路径*/
    public String filePath;
    /** 视频时长*/
    public int duration;
    /** 视频大小*/
    public int size;
}
