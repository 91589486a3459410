/*
 * Stand-in for the host platform's class-path resource helpers: resources found by the class
 * loader by name (no leading "/"), read as UTF-8.
 */
package com.dorsadex.nlp.uima.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static URL getResource(String name) {
        return ResourceUtils.class.getClassLoader().getResource(name);
    }

    public static Reader getResourceReader(String name) throws IOException {
        InputStream stream = ResourceUtils.class.getClassLoader().getResourceAsStream(name);
        if (stream == null) {
            throw new FileNotFoundException("No class path resource " + name);
        }
        return new InputStreamReader(stream, StandardCharsets.UTF_8);
    }
}
