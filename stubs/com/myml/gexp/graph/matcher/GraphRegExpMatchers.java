/*
 * Stand-in for the outside graph regular expressions: ordered alternatives and sequences, with
 * backtracking over all their matches.
 */
package com.myml.gexp.graph.matcher;

import com.myml.gexp.chunker.common.GraphMatchWrapper;

import java.util.ArrayList;
import java.util.List;

public final class GraphRegExpMatchers {

    private GraphRegExpMatchers() {
    }

    /**
     * The matches of each alternative in turn.
     */
    public static GraphRegExp.Matcher or(GraphRegExp.Matcher... alternatives) {
        return (text, from) -> {
            List<GraphMatchWrapper> matches = new ArrayList<>();
            for (GraphRegExp.Matcher alternative : alternatives) {
                matches.addAll(alternative.match(text, from));
            }
            return matches;
        };
    }

    /**
     * The matchers one after the other, each from where the previous one ended.
     */
    public static GraphRegExp.Matcher seq(GraphRegExp.Matcher... parts) {
        return (text, from) -> {
            List<GraphMatchWrapper> matches = parts[0].match(text, from);
            for (int i = 1; i < parts.length; i++) {
                List<GraphMatchWrapper> longer = new ArrayList<>();
                for (GraphMatchWrapper match : matches) {
                    parts[i].match(text, match.getEnd()).forEach(next -> longer.add(match.then(next)));
                }
                matches = longer;
            }
            return matches;
        };
    }
}
