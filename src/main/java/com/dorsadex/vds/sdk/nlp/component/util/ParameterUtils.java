package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.util.Map;

/**
 * The class contains utility methods to work with request parameters.
 */
@Api
@Experimental
public final class ParameterUtils {

    private ParameterUtils() {
    }

    /**
     * Returns parameter from {@code parameters} map by {@code parameterName} or throws an exception if
     * parameter has a different type.
     *
     * @throws SdkException if parameter is present in the {@code parameters} map but has a different type
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParameterAsType(final Map<String, Object> parameters, final String parameterName,
                                           final Class<T> parameterType) {
        final Object parameter = parameters.get(parameterName);
        // A null value, whether stored or absent, passes the type check and is returned as null,
        // so callers cannot tell a missing key from an explicit null.
        if (parameter != null && !parameterType.isInstance(parameter)) {
            throw new SdkException(
                    String.format("Request %s parameter as %s, but parameter has a type %s",
                            parameterName, parameterType.getName(), parameter.getClass().getName()));
        }
        // The cast is unchecked but holds because isInstance has already accepted the value; a
        // subclass of parameterType is accepted too.
        return (T) parameter;
    }

    /**
     * Returns parameter from {@code parameters} map by {@code parameterName} or {@code defaultValue}
     * if parameter is not present
     *
     * @throws SdkException if parameter is present in the {@code parameters} map
     *                      but has a different type than {@code defaultValue}
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParameterOrDefault(final Map<String, Object> parameters, final String parameterName,
                                              final T defaultValue) {
        // The expected type is the runtime class of defaultValue, so a null default throws here,
        // and a stored value of a supertype fails the check (a default of type Integer rejects a
        // stored Number such as Long).
        final Class<T> parameterType = (Class<T>) defaultValue.getClass();
        final T parameter = getParameterAsType(parameters, parameterName, parameterType);
        // Absent and null-valued keys both yield defaultValue.
        return parameter == null ? defaultValue : parameter;
    }
}
