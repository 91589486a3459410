/*
 * Stand-in for the outside graph-expression matcher: one way an expression matches a run of
 * chunks, from the start of its first chunk to the end of its last, with the marked sub-matches.
 */
package com.myml.gexp.chunker.common;

import com.myml.gexp.chunker.Chunk;
import com.myml.gexp.chunker.TextWithChunks;

import java.util.ArrayList;
import java.util.List;

public class GraphMatchWrapper {
    private final TextWithChunks text;
    private final int start;
    private final int end;
    private final List<Chunk> marks;

    public GraphMatchWrapper(TextWithChunks text, int start, int end, List<Chunk> marks) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.marks = marks;
    }

    public String getText() {
        return text.getText().substring(start, end);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public List<Chunk> getMarks() {
        return marks;
    }

    /**
     * This match followed by the next one.
     */
    public GraphMatchWrapper then(GraphMatchWrapper next) {
        List<Chunk> joined = new ArrayList<>(marks);
        joined.addAll(next.marks);
        return new GraphMatchWrapper(text, start, next.end, joined);
    }

    public GraphMatchWrapper mark(String name) {
        List<Chunk> marked = new ArrayList<>(marks);
        marked.add(new Chunk(name, start, end, getText()));
        return new GraphMatchWrapper(text, start, end, marked);
    }
}
