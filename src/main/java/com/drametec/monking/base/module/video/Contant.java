/*
 * Static values read by the video recording code; the bitrate and durations are compile-time
 * constants, while accessToken is a mutable static.
 */
package com.drametec.monking.base.module.video;

/**
 * 视频录制的参数
 */
public class Contant {

    /** 录制码率 */
    public static final int DEFAULT_BITRATE = 800 * 1000;
    /** 最短、最长录制时间（秒） */
    public static final float DEFAULT_MIN_DURATION_LIMIT = 2;
    public static final float DEFAULT_DURATION_LIMIT = 8;
    /** 水印图片 */
    public static final String WATER_MARK_PATH = "assets://Qupai/watermark/qupai-logo.png";
    /** 录制服务的授权token：没有代码给它赋值，始终为null，只在调试信息里显示 */
    public static String accessToken;
}
