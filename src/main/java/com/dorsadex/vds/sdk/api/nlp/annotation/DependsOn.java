package com.dorsadex.vds.sdk.api.nlp.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Element types that must be on the document before the component runs.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DependsOn {
    Class<? extends Element>[] value();
}
