/*
 * Stand-in for the AutoML catalogue annotation that names and describes a post-processor.
 */
package com.dorsadex.automl.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PostProcessorDefinition {
    String name();

    String description();
}
