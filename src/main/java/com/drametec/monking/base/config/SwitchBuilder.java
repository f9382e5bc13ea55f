/*
 * Fluent holder for one feature switch, the start fragment code. build() returns the same
 * instance, and any int is accepted without checks.
 */
package com.drametec.monking.base.config;

import android.support.annotation.Keep;

/**
 * 用于控制部分App的特性
 * 
 *
 */
@Keep
public class SwitchBuilder {

	public static final int START_FRAGMENT   = 0;
	public static final int START_FRAGMENT_A = 2;

	
	private int mStartFragment = START_FRAGMENT;

	public SwitchBuilder startFragment(int startFragment){
		this.mStartFragment = startFragment;
		return this;
	}

	public SwitchBuilder build(){
		return this;
	}
	
	public int getStartFragment(){
		return mStartFragment;
	}
	
	
}
