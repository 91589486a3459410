/*
 * Stand-in for the outside text utility that rewrites a text with regex replacements while
 * keeping, for each character of the rewritten text, the span of the original text it stands for.
 * getOffsetStart(i) is the original index where character i begins; getOffsetEnd(i) the original
 * index of the last original character it stands for (inclusive). A character of a replacement
 * stands for the whole replaced run (an empty run at original index k gives start k, end k - 1).
 */
package utils.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

public class SmartReplacer {
    private String text;
    private int[] start;
    private int[] end;

    public SmartReplacer(String original) {
        this.text = original;
        this.start = IntStream.range(0, original.length()).toArray();
        this.end = start.clone();
    }

    public SmartReplacer replaceAll(String regex, String replacement) {
        return replace(Pattern.compile(regex), replacement, 0, Integer.MAX_VALUE);
    }

    /**
     * Replaces at most maxCount matches found from index from on; group references in the
     * replacement are honoured.
     */
    public SmartReplacer replace(Pattern pattern, String replacement, int from, int maxCount) {
        Matcher matcher = pattern.matcher(text);
        StringBuilder rewritten = new StringBuilder();
        IntStream.Builder starts = IntStream.builder();
        IntStream.Builder ends = IntStream.builder();
        int last = 0;
        for (int count = 0; count < maxCount && (count == 0 ? matcher.find(from) : matcher.find()); count++) {
            copy(last, matcher.start(), starts, ends);
            int length = rewritten.length() + matcher.start() - last;
            matcher.appendReplacement(rewritten, replacement);
            int runStart = matcher.start() < text.length() ? start[matcher.start()]
                    : matcher.start() == 0 ? 0 : end[matcher.start() - 1] + 1;
            int runEnd = matcher.end() > matcher.start() ? end[matcher.end() - 1] : runStart - 1;
            for (int i = length; i < rewritten.length(); i++) {
                starts.add(runStart);
                ends.add(runEnd);
            }
            last = matcher.end();
        }
        matcher.appendTail(rewritten);
        copy(last, text.length(), starts, ends);
        text = rewritten.toString();
        start = starts.build().toArray();
        end = ends.build().toArray();
        return this;
    }

    private void copy(int from, int to, IntStream.Builder starts, IntStream.Builder ends) {
        for (int i = from; i < to; i++) {
            starts.add(start[i]);
            ends.add(end[i]);
        }
    }

    public String getText() {
        return text;
    }

    public int getOffsetStart(int index) {
        return start[index];
    }

    public int getOffsetEnd(int index) {
        return end[index];
    }
}
