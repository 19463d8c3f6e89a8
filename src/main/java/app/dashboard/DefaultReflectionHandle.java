/*
 * Exposes one shared instance of a CharUtils subclass that adds no members.
 */
package app.dashboard;

import app.common.CharUtils;

public final class DefaultReflectionHandle extends CharUtils {
    public static final DefaultReflectionHandle instance = new DefaultReflectionHandle();
}
