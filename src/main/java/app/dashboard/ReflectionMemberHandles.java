/*
 * Declares nine shared instances of a CharUtils subclass that adds no members. They carry no state
 * of their own, so code can tell them apart only by comparing references to these static fields.
 */
package app.dashboard;

import app.common.CharUtils;

public final class ReflectionMemberHandles extends CharUtils {
    public static final ReflectionMemberHandles converter = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles flavorPairing = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles login = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles pizzaFinder = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles pizzaMaker = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles premium = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles recipeCost = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles signup = new ReflectionMemberHandles();
    public static final ReflectionMemberHandles substitutes = new ReflectionMemberHandles();
}
