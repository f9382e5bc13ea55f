/*
 * Opens activities from other modules by name instead of by class: each method reads the target's
 * fully qualified class name from a string resource and pairs it with the running app's package
 * name, so no compile-time link to the target is needed.
 */
package com.drametec.monking.base.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drametec.monking.base.R;
import com.drametec.monking.base.model.VideoInfo;

/**
 * 用于启动跨模块的Activity
 * 
 * 注意这里定义的所有Activity, 必须要在string资源中定义类名!
 * 
 */
public class ActivityLauncher {

	public static void startWebPayActivity(Context context, String url) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(),
				context.getString(R.string.class_activity_webview_pay));
		// The address travels under the key "webview_url".
		intent.putExtra("webview_url", url);
		context.startActivity(intent);
	}

	public static void startMainActivity(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(),
				context.getString(R.string.class_activity_main));
		context.startActivity(intent);
	}

	public static void startVideoAuthActivity(Context context, VideoInfo videoInfo,boolean isEdit) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(),
				context.getString(R.string.class_activity_video_auth));

		Bundle bundle = new Bundle();
		bundle.putSerializable(Constant.SERIALIZE_KEY_VIDEO_INFO, videoInfo);
		// The boolean is boxed to Boolean so it can go in as a Serializable.
		bundle.putSerializable(Constant.SERIALIZE_KEY_VIDEO_EDIT, isEdit);
		intent.putExtras(bundle);
		
		
		context.startActivity(intent);
	}



}
