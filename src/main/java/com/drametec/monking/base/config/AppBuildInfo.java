/*
 * Mutable static build settings, defaulting to a non-debug "default" channel at version 1, "V0.1".
 */
package com.drametec.monking.base.config;

/**
 * 应用的构建信息
 * 
 */
public class AppBuildInfo {
	public static boolean debugMode = false;
	public static String  channelName = "default";
	public static String  umengChannel = "default";
	public static int     versionCode = 1;
	public static String  versionName = "V0.1";
}
