package com.obvanix.sdk.mbi.network;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named values of a request, in the order they were added. */
public class Parameter {
    final Map<String, String> values = new LinkedHashMap<>();

    public Parameter add(String name, String value) {
        // A null value is sent as an empty field. Adding a name again replaces its value, and the
        // name keeps the place it was first added in.
        values.put(name, value == null ? "" : value);
        return this;
    }
}
