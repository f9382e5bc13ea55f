/*
 * Builds page, API, image and upload addresses by joining a host field with a fixed path. The web
 * hosts and uploadHost start as an instruction text rather than a URL, so the app must assign them
 * before any getter runs. Every getter reads the host at call time, so a later assignment takes
 * effect on the next call.
 */
package com.drametec.monking.base.config;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

/**
 * 页面及资源路径定义，全局唯一
 * 
 */
public class AppUrls {
	public static String userWebHost = "config this in BaseApplication";
	public static String apiWebHost = "config this in BaseApplication";
	public static String mainWebHost  = "config this in BaseApplication";
	public static String shareWebHost  = "config this in BaseApplication";

	public static String imageHost = "http://img.media.example/";
	public static String imageCdnHost = "https://image.media.example/";
	public static String audioHost = "https://audio.media.example/";
	public static String videoHost = "https://video.media.example/";
	/** Where uploads go: host and path, without the scheme. */
	public static String uploadHost = "config this in BaseApplication";

	/** Upload settings that send files to uploadHost. */
	public static Configuration getUploadConfig() {
		// A new Configuration is built on each call from the current uploadHost, which is the
		// single host of a fixed zone, with HTTPS turned off.
		return new Configuration.Builder().zone(new FixedZone(new String[]{uploadHost})).useHttps(false).build();
	}

	
	// userWebHost
	/** 账户页面 */
	public static String getAccountUrl() {
		// Hosts are joined with no separator, so each host value must end with a slash.
		return userWebHost + "account.html";
	}
	
	/** 积分页面 */
	public static String getPointUrl() {
		return userWebHost + "point.html";
	}


	// mainWebHost

	/** 关于 */
	public static String getAboutUrl() {
		// %20 is an encoded space, so the query reads version=Android followed by a space and the
		// app's version name.
		return mainWebHost + "about.html" + "?version=Android%20"
				+ com.zallavex.lesscode.core.AppLess.$vername();
	}

	/** 帮助 */
	public static String getHelpUserUrl() {
		return mainWebHost + "help_user.html";
	}


	// shareWebHost
	
	/** 分享 */
	public static String getShareUrl() {
		// getUserId() yields 0 when no user id is stored, which gives agid=0.
		return shareWebHost + "share/index.html?agid=" + UserSession.getUserId();
	}

	/** vip介绍 */
	public static String getVipIntroUrl() {
		return mainWebHost + "vip_intro.html";
	}
	
	// 后台的路径
	/** 用户分享 */
	public static String getUserShareUrl() {
		return apiWebHost + "user/share";
	}

	// 以下为图片类型

	public static String getLogoUrl(){
		return imageCdnHost + "logo/v1/logo_144.png";
	}
	
	public static String getAvatarUrl(){
		return imageCdnHost +  "10001/5ec5652fd60b11a46f4db4dd8a8a85fe_162x162_";
	}
	
	
	public static String getUserAgreementUrl(){
		return mainWebHost + "user_agreement.html";
	}
	
	public static String getPointRulesUrl(){
		return mainWebHost + "point_rules.html";
	}
}
