/*
 * Empty marker event; @Keep stops code shrinking from discarding it.
 */
package com.drametec.monking.base.event.user;

import android.support.annotation.Keep;

@Keep
public class UserUpdateEvent {}
