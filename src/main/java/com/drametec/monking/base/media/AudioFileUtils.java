/*
 * Caches audio files under <external storage>/<cacheDirName>/audio, naming each by EncodeLess.$md5
 * of its key plus .m4a, so the same key always maps to the same file. downloadAudio creates the
 * file, calls onStart on the calling thread, then downloads on a new thread that reports progress,
 * finish or error. getAudioFile resolves the same name and returns null when no file exists.
 */
package com.drametec.monking.base.media;

import android.os.Environment;
import android.text.TextUtils;

import com.zallavex.lesscode.core.EncodeLess;
import com.zallavex.lesscode.core.HttpLess;
import com.zallavex.lesscode.core.LogLess;
import com.zallavex.lesscode.core.StorageLess;

import java.io.File;
import java.io.IOException;

public class AudioFileUtils {
	public static String getAudioFileName(String objectKey) {
		return EncodeLess.$md5(objectKey) + ".m4a";
	}
	
	/**
	 * An empty url, or StorageLess.Sdcard.$ready() returning false, returns with no listener callback at all.
	 */
	public static void downloadAudio(final String url, String cacheDirName, final DownloadListener listener) {
		if(TextUtils.isEmpty(url)) {
			LogLess.$e("download file path is null");
			return;
		}
		if(!StorageLess.Sdcard.$ready()) {
			return;
		}
		try {
			File audioCacheDir = new File(Environment.getExternalStorageDirectory(),cacheDirName + File.separator + "audio");
			if(!audioCacheDir.exists()) {
				audioCacheDir.mkdirs();
			}
			// The file is named from the url, so getAudioFile finds it only when given this same
			// url as its key. It exists, empty, before any data arrives, and is deleted if the
			// download fails.
			final File audioFile = new File(audioCacheDir,AudioFileUtils.getAudioFileName(url));
			if(!audioFile.exists()) {
				audioFile.createNewFile();
			}
			if(listener != null) {
				listener.onStart();
			}
			// Progress, finish and error callbacks from the download run on this background
			// thread, not on the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						HttpLess.$download(url, audioFile, false, new HttpLess.DownloadCallBack() {

							@Override
							public void onDownloading(int percent) {
								LogLess.$d("downloading:" + percent);
								if(listener != null) {
									listener.onProgress(percent);
								}
							}

							@Override
							public void onDownloaded() {
								LogLess.$d("downloaded");
								if(listener != null) {
									listener.onFinish();
								}
							}
							
						});
					} catch(Exception e) {
						e.printStackTrace();
						audioFile.delete();
						if(listener != null) {
							listener.onError(e.getMessage());
						}
					}
				}
			}).start();
		} catch(IOException e) {
			e.printStackTrace();
			if(listener != null) {
				listener.onError(e.getMessage());
			}
		}
	}
	
	public static File getAudioFile(String objectKey,String cacheDirName) {
		File audioCacheDir = new File(Environment.getExternalStorageDirectory(),cacheDirName + File.separator + "audio");
		File audioFile = new File(audioCacheDir,AudioFileUtils.getAudioFileName(objectKey));
		// Because downloadAudio creates the file before any data arrives, a file found here may
		// still be downloading.
		if(!audioFile.exists()) {
			return null;
		}
		return audioFile;
	}
	
	public interface DownloadListener {
		public void onStart();
		public void onProgress(int percent);
		public void onError(String error);
		public void onFinish();
	}
}
