/*
 * Stand-in for the outside text-chunking library: regular-expression chunkers and pipelines of
 * chunkers, each stage seeing the chunks of the earlier ones.
 */
package com.myml.gexp.chunker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Chunkers {

    private Chunkers() {
    }

    public static Chunker pipeline(Chunker... chunkers) {
        return text -> {
            for (Chunker chunker : chunkers) {
                chunker.chunk(text);
            }
        };
    }

    /**
     * One chunk of the given type for every match of the regular expression.
     */
    public static Chunker regexp(String type, String regex) {
        Pattern pattern = Pattern.compile(regex);
        return text -> {
            Matcher matcher = pattern.matcher(text.getText());
            while (matcher.find()) {
                text.addChunk(type, matcher.start(), matcher.end());
            }
        };
    }

    public static void execute(Chunker chunker, TextWithChunks text) {
        chunker.chunk(text);
    }
}
