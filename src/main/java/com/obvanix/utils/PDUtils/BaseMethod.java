package com.obvanix.utils.PDUtils;

import org.json.JSONObject;

/**
 * Calls by name methods of classes that may not be packed with the game.
 */
public class BaseMethod {

    /** The real-name flag of a failure that asks for real-name data: "2" lets the user skip it. */
    public static String getCertificationFlag(JSONObject failureData) {
        // A missing flag counts as "1", which is not "2" and so does not let the user skip.
        return failureData.optString("certification_flag", "1");
    }

    /** The kind of account as the auto login's "way" names it: acc_acc_type gives acc. */
    public static String getAccounttype(String accountType) {
        // null gives ""; a type without the suffix comes back unchanged.
        return accountType == null ? "" : accountType.replace("_acc_type", "");
    }

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>... paramTypes) throws Exception {
        // Throws when the class or method is absent or the call fails, so callers must catch.
        // paramTypes must match exactly, and getMethod finds public methods only.
        return Class.forName(className).getMethod(methodName, paramTypes).invoke(null, args);
    }

    public static Object invokeMethodOnExistObject(Object target, String className, String methodName, Object[] args, Class<?>... paramTypes) throws Exception {
        return Class.forName(className).getMethod(methodName, paramTypes).invoke(target, args);
    }
}
