/*
 * Stand-in for the host platform's java.util.regex pattern wrapper; hands every call on to
 * java.util.regex.
 */
package com.dorsadex.nlp.uima.util.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaPattern implements RegexPattern {
    private final Pattern pattern;

    public JavaPattern(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public RegexMatcher matcher(CharSequence input) {
        Matcher matcher = pattern.matcher(input);
        return new RegexMatcher() {
            @Override
            public boolean find(int from) {
                return matcher.find(from);
            }

            @Override
            public int end() {
                return matcher.end();
            }

            @Override
            public int groupCount() {
                return matcher.groupCount();
            }

            @Override
            public int start(int group) {
                return matcher.start(group);
            }

            @Override
            public int end(int group) {
                return matcher.end(group);
            }

            @Override
            public String group(int group) {
                return matcher.group(group);
            }
        };
    }
}
