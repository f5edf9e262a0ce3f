package com.obvanix.utils.PDUtils;

/**
 * Calls by name methods of classes that may not be packed with the game.
 */
public class BaseMethod {

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>... paramTypes) throws Exception {
        return Class.forName(className).getMethod(methodName, paramTypes).invoke(null, args);
    }

    public static Object invokeMethodOnExistObject(Object target, String className, String methodName, Object[] args, Class<?>... paramTypes) throws Exception {
        return Class.forName(className).getMethod(methodName, paramTypes).invoke(target, args);
    }
}
