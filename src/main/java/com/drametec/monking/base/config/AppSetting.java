/*
 * Holds one process-wide SwitchBuilder in a public static field, read and replaced through the
 * getter and setter.
 */
package com.drametec.monking.base.config;

import android.support.annotation.Keep;

@Keep
public class AppSetting {
	public static SwitchBuilder switchBuilder = new SwitchBuilder();

	public static SwitchBuilder getSwitchBuilder() {
		return switchBuilder;
	}

	public static void setSwitchBuilder(SwitchBuilder switchBuilder) {
		AppSetting.switchBuilder = switchBuilder;
	}
}
