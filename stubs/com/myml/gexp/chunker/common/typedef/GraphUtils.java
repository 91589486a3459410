/*
 * Stand-in for the outside graph-expression helpers: keeps the matches whose text the regular
 * expression finds a match in.
 */
package com.myml.gexp.chunker.common.typedef;

import com.myml.gexp.chunker.common.GraphExpChunker;
import com.myml.gexp.graph.matcher.GraphRegExp;

import java.util.regex.Pattern;

public final class GraphUtils {

    private GraphUtils() {
    }

    public static GraphRegExp.Matcher regexp(String regex, GraphRegExp.Matcher matcher) {
        Pattern pattern = Pattern.compile(regex);
        return GraphExpChunker.match(matcher, match -> pattern.matcher(match.getText()).find());
    }
}
