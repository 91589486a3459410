/*
 * Stand-in for the host platform's regex engine abstraction: a compiled pattern of one engine
 * (java.util.regex or RE2/J) that gives matchers over a text.
 */
package com.dorsadex.nlp.uima.util.regex;

public interface RegexPattern {

    RegexMatcher matcher(CharSequence input);
}
