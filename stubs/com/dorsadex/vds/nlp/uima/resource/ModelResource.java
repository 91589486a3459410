/*
 * Stand-in for the host platform's model resource: a file under the model's resources folder,
 * which the host (or BaseHistoricalTask) puts into the ComponentContext as "resourcesPath".
 */
package com.dorsadex.vds.nlp.uima.resource;

import com.dorsadex.vds.nlp.uima.model.lifecycle.ComponentContext;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ModelResource implements Resource {
    public static final String RESOURCES_PATH = "resourcesPath";

    private final String path;

    private ModelResource(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public static ModelResource from(String path) {
        return new ModelResource(path);
    }

    @Override
    public InputStream openInputStream() throws IOException {
        return Files.newInputStream(getPath());
    }

    @Override
    public Path getPath() {
        Object resourcesPath = ComponentContext.getInstance().getParameter(RESOURCES_PATH);
        if (resourcesPath == null) {
            throw new IllegalStateException("No " + RESOURCES_PATH + " in the component context for " + path);
        }
        return Paths.get(resourcesPath.toString()).resolve(path);
    }

    @Override
    public String toString() {
        return "/" + path;
    }
}
