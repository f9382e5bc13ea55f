package com.drametec.monking.sdk;

import com.tongkit.sdk.TongKit;

/**
 * The app's bridge handed to TongKit when it starts.
 */
public class SdkBridge implements TongKit.Bridge {
}
