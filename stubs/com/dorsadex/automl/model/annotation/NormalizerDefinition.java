/*
 * Stand-in for the AutoML catalogue annotation that names and describes a normalizer.
 */
package com.dorsadex.automl.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NormalizerDefinition {
    String name();

    String description();
}
