/*
 * Stand-in for the outside text-chunking library: a typed span of a text.
 */
package com.myml.gexp.chunker;

public class Chunk {
    private final String type;
    private final int start;
    private final int end;
    private final String content;

    public Chunk(String type, int start, int end, String content) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getContent() {
        return content;
    }
}
