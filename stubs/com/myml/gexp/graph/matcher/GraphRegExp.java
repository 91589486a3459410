/*
 * Stand-in for the outside graph regular expressions over the chunks of a text.
 */
package com.myml.gexp.graph.matcher;

import com.myml.gexp.chunker.TextWithChunks;
import com.myml.gexp.chunker.common.GraphMatchWrapper;

import java.util.List;

public final class GraphRegExp {

    private GraphRegExp() {
    }

    public interface Matcher {
        /**
         * Every way to match from the text offset on, the preferred one first.
         */
        List<GraphMatchWrapper> match(TextWithChunks text, int from);
    }
}
