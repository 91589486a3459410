/*
 * Holds a model name plus a map from string keys to nested Classifier instances. The builder sets
 * only the name, and every instance starts with an empty mutable HashMap that callers fill through
 * getClassifiersMap. Builder uses a self-referencing type parameter so subclass builders can chain
 * modelName and keep their own type.
 */
package com.dorsadex.vds.sdk.ml.liblinear;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.ml.Classifier;

import java.util.HashMap;
import java.util.Map;

@Api
@Experimental
public class CompositeClassifier implements Classifier {
    private final String modelName;
    private final Map<String, Classifier> classifiersMap;

    private CompositeClassifier(Builder<?> builder) {
        this.modelName = builder.modelName;
        this.classifiersMap = new HashMap<>();
    }

    public String getModelName() {
        return modelName;
    }

    public Map<String, Classifier> getClassifiersMap() {
        return classifiersMap;
    }

    public static class Builder<T extends Builder<T>> {
        protected String modelName;

        public CompositeClassifier build() {
            return new CompositeClassifier(this);
        }

        public T modelName(String name) {
            this.modelName = name;
            return (T) this;
        }
    }
}
