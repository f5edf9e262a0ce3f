package com.obvanix.sdk.channel.platform.tools;

import java.lang.reflect.Constructor;

/**
 * Classes and methods by name, for the parts of the platform that may not be packed with the game.
 */
public class ClassUtils {

    /**
     * An instance of implClass made with arg, or of fallbackClass (with arg, or without) when
     * implClass is missing or refuses arg.
     */
    public static Object createNewInstance(String implClass, String fallbackClass, String arg) {
        try {
            // Needs a public constructor taking one String. A missing class, a missing constructor
            // or a constructor that throws all lead to the fallback.
            return Class.forName(implClass).getConstructor(String.class).newInstance(arg);
        } catch (Exception e) {
            PlatformLog.e(implClass + "(" + arg + ") not made, using " + fallbackClass + ": " + e);
        }
        try {
            Class<?> fallback = Class.forName(fallbackClass);
            try {
                // A fallback without a String constructor is made with its public no-argument one
                // instead.
                Constructor<?> withArg = fallback.getConstructor(String.class);
                return withArg.newInstance(arg);
            } catch (NoSuchMethodException e) {
                return fallback.newInstance();
            }
        } catch (Exception e) {
            PlatformLog.e(e);
            // Null when even the fallback cannot be made, so callers must check for it.
            return null;
        }
    }

    /** Whether className has the public method with these parameter types. */
    public static boolean findMethod(String className, String methodName, Object[] args, Class<?>... paramTypes) {
        try {
            // getMethod sees public methods only, inherited ones included, and paramTypes must
            // match exactly.
            Class.forName(className).getMethod(methodName, paramTypes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** What the method returns on target, or null when it cannot be called. */
    public static Object invokeMethodOnExistObject(Object target, String className, String methodName, Object[] args, Class<?>... paramTypes) {
        try {
            return com.obvanix.utils.PDUtils.BaseMethod.invokeMethodOnExistObject(target, className, methodName, args, paramTypes);
        } catch (Exception e) {
            PlatformLog.e(e);
            return null;
        }
    }

    /** The value of the public static field, or null when the class or the field is missing. */
    public static Object getStaticField(String className, String fieldName) {
        try {
            // get(null) reads a static field. An instance field throws here, and that also reads
            // as null.
            return Class.forName(className).getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
