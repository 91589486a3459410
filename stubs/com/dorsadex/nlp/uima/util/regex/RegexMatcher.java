/*
 * Stand-in for the host platform's engine-neutral regex matcher; members behave as in
 * java.util.regex.Matcher (find(from) resets and searches from the index, start(group) is -1 for a
 * group that did not take part).
 */
package com.dorsadex.nlp.uima.util.regex;

public interface RegexMatcher {

    boolean find(int from);

    int end();

    int groupCount();

    int start(int group);

    int end(int group);

    String group(int group);
}
