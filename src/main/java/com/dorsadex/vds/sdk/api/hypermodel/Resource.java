package com.dorsadex.vds.sdk.api.hypermodel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

/**
 * A readable resource of a model or of the class path.
 */
public interface Resource {

    InputStream openInputStream() throws IOException;

    Path getPath();
}
