/*
 * Stand-in for the outside graph-expression chunker. The chunks already in a text are the edges
 * of a graph; an expression is matched from the left, at the start of each chunk not covered by an
 * earlier match, and its first (preferred) match adds a chunk of the root category and one chunk
 * per marked sub-match.
 */
package com.myml.gexp.chunker.common;

import com.myml.gexp.chunker.Chunk;
import com.myml.gexp.chunker.Chunker;
import com.myml.gexp.chunker.TextWithChunks;
import com.myml.gexp.graph.matcher.GraphRegExp;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class GraphExpChunker implements Chunker {
    private final String rootCategory;
    private final GraphRegExp.Matcher matcher;

    public GraphExpChunker(String rootCategory, GraphRegExp.Matcher matcher) {
        this.rootCategory = rootCategory;
        this.matcher = matcher;
    }

    /**
     * This chunker keeps no debug description of its matches, so the flag changes nothing.
     */
    public GraphExpChunker setDebugString(boolean debugString) {
        return this;
    }

    @Override
    public void chunk(TextWithChunks text) {
        int from = 0;
        for (Chunk chunk : text.getChunks()) {
            if (chunk.getStart() < from) {
                continue;
            }
            List<GraphMatchWrapper> matches = matcher.match(text, chunk.getStart());
            if (!matches.isEmpty()) {
                GraphMatchWrapper match = matches.get(0);
                text.addChunk(rootCategory, match.getStart(), match.getEnd());
                match.getMarks().forEach(mark -> text.addChunk(mark.getType(), mark.getStart(), mark.getEnd()));
                from = match.getEnd();
            }
        }
    }

    /**
     * The next chunk of the category, skipping the text before it.
     */
    public static GraphRegExp.Matcher match(String category) {
        return (text, from) -> text.chunksByTypeOrdered(category)
                .filter(chunk -> chunk.getStart() >= from)
                .limit(1)
                .map(chunk -> new GraphMatchWrapper(text, chunk.getStart(), chunk.getEnd(), List.of()))
                .collect(Collectors.toList());
    }

    public static GraphRegExp.Matcher match(GraphRegExp.Matcher matcher, Predicate<GraphMatchWrapper> condition) {
        return (text, from) -> matcher.match(text, from).stream().filter(condition).collect(Collectors.toList());
    }

    public static GraphRegExp.Matcher mark(String name, GraphRegExp.Matcher matcher) {
        return (text, from) -> matcher.match(text, from).stream()
                .map(match -> match.mark(name))
                .collect(Collectors.toList());
    }

    /**
     * A named sub-expression; unlike {@link #mark(String, GraphRegExp.Matcher)} it adds no chunk.
     */
    public static GraphRegExp.Matcher group(String name, GraphRegExp.Matcher matcher) {
        return matcher;
    }
}
