/*
 * Creates a task from its descriptor's task class and initializes it with a parameter map, either
 * one the caller passes or the descriptor's own parameters.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.spa.core.workflow.task.BaseTask;
import com.dorsadex.spa.core.workflow.task.TaskDescriptor;

import java.util.Map;

public final class TestingUtils {

    private TestingUtils() {
    }

    public static <T extends BaseTask> T createTask(
            final TaskDescriptor<T> taskDescriptor,
            final Map<String, Object> parametersOverride
    ) throws Exception {
        // Needs an accessible no-argument constructor on the task class; init runs only after
        // construction succeeds.
        final T task = taskDescriptor.getTaskClass().newInstance();
        task.init(parametersOverride);
        return task;
    }

    public static <T extends BaseTask> T createTask(
            final TaskDescriptor<T> taskDescriptor
    ) throws Exception {
        return createTask(taskDescriptor, taskDescriptor.getParameters());
    }
}
