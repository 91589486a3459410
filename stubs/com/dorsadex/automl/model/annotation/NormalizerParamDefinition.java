/*
 * Stand-in for the AutoML catalogue annotation that describes a normalizer parameter (a field).
 */
package com.dorsadex.automl.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NormalizerParamDefinition {
    String name();

    String type();

    String description();
}
