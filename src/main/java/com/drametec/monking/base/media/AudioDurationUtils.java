/*
 * Reads an audio file's duration in milliseconds through MediaMetadataRetriever and adds 500 ms,
 * so 3000 becomes 3500. A missing file, empty or "0" metadata, or any failure returns 0, and the
 * retriever is released in every case.
 */
package com.drametec.monking.base.media;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;

public class AudioDurationUtils {
	public static long getDuration(String path) {
		File audioFile = new File(path);
		long duration = 0;
		if(audioFile.exists()) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(audioFile.getAbsolutePath());
				String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				if(!TextUtils.isEmpty(durationString) && !"0".equals(durationString)) {
					// 微调，加0.5秒
					duration = Long.parseLong(durationString) + 500;
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				try {
					retriever.release();
				} catch(Exception r) {
					
				}
			}
		}
		return duration;
	}
}
