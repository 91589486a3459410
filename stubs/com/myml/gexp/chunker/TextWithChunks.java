/*
 * Stand-in for the outside text-chunking library: a text and the chunks found in it so far.
 */
package com.myml.gexp.chunker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class TextWithChunks {
    private final String text;
    private final List<Chunk> chunks = new ArrayList<>();

    public TextWithChunks(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void addChunk(String type, int start, int end) {
        chunks.add(new Chunk(type, start, end, text.substring(start, end)));
    }

    /**
     * All chunks in text order.
     */
    public List<Chunk> getChunks() {
        List<Chunk> ordered = new ArrayList<>(chunks);
        ordered.sort(Comparator.comparingInt(Chunk::getStart));
        return ordered;
    }

    public Stream<Chunk> chunksByTypeOrdered(String type) {
        return getChunks().stream().filter(chunk -> chunk.getType().equals(type));
    }
}
