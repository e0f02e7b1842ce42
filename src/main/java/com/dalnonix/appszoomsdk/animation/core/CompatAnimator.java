package com.dalnonix.appszoomsdk.animation.core;

/**
 * Base of the compatibility animators used below API level 12.
 */
public abstract class CompatAnimator {
}
