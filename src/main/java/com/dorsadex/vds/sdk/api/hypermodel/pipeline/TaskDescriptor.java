package com.dorsadex.vds.sdk.api.hypermodel.pipeline;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Describes a task for the host: its class and the parameters to inject into it.
 */
public class TaskDescriptor<T extends Task> {
    private final Class<T> taskClass;
    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public TaskDescriptor(Class<T> taskClass) {
        this.taskClass = taskClass;
    }

    public TaskDescriptor<T> parameter(String name, Object value) {
        parameters.put(name, value);
        return this;
    }

    public Class<T> getTaskClass() {
        return taskClass;
    }

    public Map<String, Object> getParameters() {
        return Collections.unmodifiableMap(parameters);
    }
}
