/*
 * Stand-in for the outside text-chunking library: adds chunks to a text.
 */
package com.myml.gexp.chunker;

public interface Chunker {

    void chunk(TextWithChunks text);
}
