/*
 * Empty marker class with no fields or methods and no @Keep annotation.
 */
package com.drametec.monking.base.event.user;

public class UserFinishEvent {}
