/*
 * Forwards a model run to a runner class looked up by name at runtime, created through its
 * no-argument constructor. Any failure along the way becomes an SdkException that names the model
 * class.
 */
package com.dorsadex.vds.sdk.run;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.run.config.BaseRunnerConfiguration;

import java.lang.reflect.Method;

/**
 * Just a shortcut for internal {@code com.dorsadex.automl.hypermodel.runner.ModelRunner}, loaded reflectively.
 */
@Api
@Experimental
public class ModelRunner {
    public static void run(Class<?> modelClass, BaseRunnerConfiguration configuration) {
        try {
            Class<?> clazz = Class.forName("com.dorsadex.automl.hypermodel.runner.ModelRunner");
            Object runner = clazz.newInstance();
            // The method is looked up by the configuration's exact runtime class, so the runner
            // must declare run for that subclass, not a supertype.
            Method run = clazz.getDeclaredMethod("run", Class.class, configuration.getClass());
            run.invoke(runner, modelClass, configuration);
        } catch (Exception ex) {
            throw new SdkException("Error training model " + modelClass, ex);
        }
    }
}
