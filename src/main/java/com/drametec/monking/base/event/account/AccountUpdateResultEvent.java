/*
 * Empty marker class; @Keep ensures code shrinking leaves it in place.
 */
package com.drametec.monking.base.event.account;

import android.support.annotation.Keep;

@Keep
public class AccountUpdateResultEvent {}
