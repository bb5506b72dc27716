/*
 * Stand-in for the card-service platform, written from this project's calls only:
 * a message of named values.
 */
package com.gv.card.service.commons.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RuntimeMessage {

    private final Map<String, Object> values;

    public RuntimeMessage(final String name, final Object value) {
        this(Collections.singletonMap(name, value));
    }

    public RuntimeMessage(final Map<String, Object> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public List<String> getParamNames() {
        return new ArrayList<>(values.keySet());
    }

    public Object getParameter(final String name) {
        return values.get(name);
    }

    public String getStringParameter(final String name) {
        return (String) values.get(name);
    }

    public int getIntParameter(final String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
