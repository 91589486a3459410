package com.dorsadex.vds.sdk.api.hypermodel.pipeline;

/**
 * A unit of work that the host runs once, after injecting its parameters and calling its init methods.
 */
public interface Task {

    void execute();
}
