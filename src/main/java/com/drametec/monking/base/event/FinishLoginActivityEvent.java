/*
 * Empty marker event with no data; @Keep preserves it through code shrinking.
 */
package com.drametec.monking.base.event;

import android.support.annotation.Keep;

@Keep
public class FinishLoginActivityEvent {}
