/*
 * Builds output locations for recorded video files. getVideoDir resolves the videoDirName folder
 * under the external storage root and creates it when it is absent, and newVideoFilePath puts a
 * timestamped .mp4 name inside that folder.
 */
package com.drametec.monking.base.module.video;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常量定义和文件相关接口
 */

public class VideoFileHelper {

    public static String videoDirName = "qupai_video_test";

    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.getDefault());

    /** 返回视频输出目录 */
    public static File getVideoDir() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + videoDirName);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** 返回生成的新建视频文件路径 */
    public static String newVideoFilePath() {
        String timestamp = timestampFormat.format(new Date());
        // Timestamps go down to milliseconds, so each call gets a distinct name unless two calls
        // fall in the same millisecond.
        return getVideoDir() + File.separator + "video_" + timestamp + ".mp4";
    }

}
