/*
 * Stand-in for the host platform's class-path resource: a file that the class loader finds by
 * name, with or without a leading "/".
 */
package com.dorsadex.vds.nlp.uima.resource;

import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ClassPathResource implements Resource {
    private final String path;

    public ClassPathResource(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    public static ClassPathResource from(String path) {
        return new ClassPathResource(path);
    }

    @Override
    public InputStream openInputStream() throws IOException {
        InputStream stream = ClassPathResource.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) {
            throw new FileNotFoundException("No class path resource " + path);
        }
        return stream;
    }

    @Override
    public Path getPath() {
        URL url = ClassPathResource.class.getClassLoader().getResource(path);
        if (url == null) {
            throw new IllegalStateException("No class path resource " + path);
        }
        try {
            return Paths.get(url.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "classpath:" + path;
    }
}
