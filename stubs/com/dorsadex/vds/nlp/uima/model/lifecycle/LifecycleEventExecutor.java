/*
 * Stand-in for the host platform's component lifecycle. It injects the @Parameter fields of a
 * component from its parameter map and calls the component's @OnInit, @OnDocumentStart and
 * @OnDocumentComplete methods, superclasses first, binding each argument by its type to one of
 * the values the host hands in (parameter map, document, focus class, cache builder).
 */
package com.dorsadex.vds.nlp.uima.model.lifecycle;

import com.dorsadex.vds.sdk.api.hypermodel.annotation.Parameter;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LifecycleEventExecutor {
    private static final LifecycleEventExecutor INSTANCE = new LifecycleEventExecutor();

    private LifecycleEventExecutor() {
    }

    public static LifecycleEventExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Injects the parameters, then calls the @OnInit methods. The arguments that the methods may
     * take besides the parameter map (a focus class, a cache builder) are given after it.
     */
    public void executeInit(Object component, Map<?, ?> parameters, Object... arguments) {
        injectParameters(component, parameters);
        List<Object> candidates = new ArrayList<>(Arrays.asList(arguments));
        candidates.add(0, parameters);
        execute(component, OnInit.class, candidates);
    }

    public void executeDocumentStart(Object component, Object... arguments) {
        execute(component, OnDocumentStart.class, Arrays.asList(arguments));
    }

    public void executeDocumentComplete(Object component, Object... arguments) {
        execute(component, OnDocumentComplete.class, Arrays.asList(arguments));
    }

    private void injectParameters(Object component, Map<?, ?> parameters) {
        for (Class<?> type : hierarchy(component.getClass())) {
            for (Field field : type.getDeclaredFields()) {
                Parameter parameter = field.getAnnotation(Parameter.class);
                if (parameter == null || !parameters.containsKey(parameter.value())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(component, parameters.get(parameter.value()));
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Cannot set parameter " + parameter.value() + " of "
                            + component.getClass().getName(), e);
                }
            }
        }
    }

    private void execute(Object component, Class<? extends Annotation> event, List<Object> candidates) {
        Set<String> called = new HashSet<>();
        for (Class<?> type : hierarchy(component.getClass())) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(event) || method.isBridge()) {
                    continue;
                }
                // An overriding method is called once, in place of the one it overrides.
                Method target = overriding(component.getClass(), method);
                if (!called.add(target.getName() + Arrays.toString(target.getParameterTypes()))) {
                    continue;
                }
                invoke(component, target, candidates);
            }
        }
    }

    private static Method overriding(Class<?> runtimeClass, Method method) {
        try {
            return runtimeClass.getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            return method;
        }
    }

    private static void invoke(Object component, Method method, List<Object> candidates) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (Object candidate : candidates) {
                if (types[i].isInstance(candidate)) {
                    values[i] = candidate;
                    break;
                }
            }
        }
        method.setAccessible(true);
        try {
            method.invoke(component, values);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The class and its superclasses, the topmost first.
     */
    private static Deque<Class<?>> hierarchy(Class<?> type) {
        Deque<Class<?>> classes = new ArrayDeque<>();
        for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
            classes.addFirst(current);
        }
        return classes;
    }
}
