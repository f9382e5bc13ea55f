package com.drametec.monking.base.media;

import android.os.Environment;
import android.text.TextUtils;

import com.zallavex.lesscode.core.j;
import com.zallavex.lesscode.core.l;
import com.zallavex.lesscode.core.o;
import com.zallavex.lesscode.core.t;

import java.io.File;
import java.io.IOException;

public class AudioFileUtils {
	public static String getAudioFileName(String objectKey) {
		return j.a(objectKey) + ".m4a";
	}
	
	/**
	 * An empty url, or t.a_2.a() returning false, returns with no listener callback at all.
	 */
	public static void downloadAudio(final String url, String cacheDirName, final DownloadListener listener) {
		if(TextUtils.isEmpty(url)) {
			o.b("download file path is null");
			return;
		}
		if(!t.a_2.a()) {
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
			// onStart and the IOException error below run on the calling thread. The catch inside
			// the thread reports on the worker thread.
			if(listener != null) {
				listener.onStart();
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						l.a(url, audioFile, false, new l.a_2() {

							@Override
							public void a(int percent) {
								o.a("downloading:" + percent);
								if(listener != null) {
									listener.onProgress(percent);
								}
							}

							@Override
							public void a() {
								o.a("downloaded");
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
	
	/**
	 * Returns null when the file is missing. A non-null result may still be a download in
	 * progress.
	 */
	public static File getAudioFile(String objectKey,String cacheDirName) {
		File audioCacheDir = new File(Environment.getExternalStorageDirectory(),cacheDirName + File.separator + "audio");
		File audioFile = new File(audioCacheDir,AudioFileUtils.getAudioFileName(objectKey));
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
