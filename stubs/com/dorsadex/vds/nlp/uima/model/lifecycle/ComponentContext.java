/*
 * Stand-in for the host platform's component context: the values that the host shares with every
 * component of a running pipeline, such as "resourcesPath", the folder of the model's resources.
 */
package com.dorsadex.vds.nlp.uima.model.lifecycle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ComponentContext {
    private static final ComponentContext INSTANCE = new ComponentContext();

    private final Map<String, Object> parameters = new ConcurrentHashMap<>();

    private ComponentContext() {
    }

    public static ComponentContext getInstance() {
        return INSTANCE;
    }

    public void initParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }
}
