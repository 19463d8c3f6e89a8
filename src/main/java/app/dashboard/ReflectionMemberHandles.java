package app.dashboard;

import app.common.CharUtils;

/**
 * Nine instances with nothing of their own beyond the superclass. They differ only by identity, so
 * each must stay a separate object.
 */
public final class ReflectionMemberHandles extends CharUtils {
    public static final ReflectionMemberHandles viewHandle = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles windowHandle = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles fieldHandle = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles methodHandle = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles constructorHandle = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles listHandle = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles classHandle = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles rootHandle = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles defaultHandle = new ReflectionMemberHandles();
}
