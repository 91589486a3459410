/*
 * Stand-in for the outside text rewriter that keeps, for every character of the rewritten text,
 * the span of the original text it stands for. Replacements use java.util.regex replacement
 * strings ($1 and \ are special).
 */
package utils.text;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartReplacer {
    private String text;
    private int[] starts;
    private int[] ends;

    public SmartReplacer(String text) {
        this.text = text;
        this.starts = new int[text.length()];
        this.ends = new int[text.length()];
        for (int i = 0; i < text.length(); i++) {
            starts[i] = i;
            ends[i] = i;
        }
    }

    public SmartReplacer replaceAll(String regex, String replacement) {
        return replace(Pattern.compile(regex), replacement, 0, Integer.MAX_VALUE);
    }

    /**
     * Replaces at most maxCount matches found from startIndex on; the characters of a replacement
     * stand for the whole original span of the text they replace.
     */
    public SmartReplacer replace(Pattern pattern, String replacement, int startIndex, int maxCount) {
        Matcher matcher = pattern.matcher(text).region(startIndex, text.length())
                .useAnchoringBounds(false).useTransparentBounds(true);
        StringBuilder result = new StringBuilder();
        int[] newStarts = new int[text.length()];
        int[] newEnds = new int[text.length()];
        int copied = 0;
        for (int count = 0; count < maxCount && matcher.find(); count++) {
            int before = result.length();
            matcher.appendReplacement(result, replacement);
            newStarts = Arrays.copyOf(newStarts, Math.max(newStarts.length, result.length()));
            newEnds = Arrays.copyOf(newEnds, newStarts.length);
            int position = copy(copied, matcher.start(), before, newStarts, newEnds);
            int spanStart = matcher.start() < text.length() ? starts[matcher.start()] : originalLength();
            int spanEnd = matcher.end() > matcher.start() ? ends[matcher.end() - 1] : spanStart - 1;
            for (; position < result.length(); position++) {
                newStarts[position] = spanStart;
                newEnds[position] = spanEnd;
            }
            copied = matcher.end();
        }
        int before = result.length();
        matcher.appendTail(result);
        newStarts = Arrays.copyOf(newStarts, result.length());
        newEnds = Arrays.copyOf(newEnds, result.length());
        copy(copied, text.length(), before, newStarts, newEnds);
        text = result.toString();
        starts = newStarts;
        ends = newEnds;
        return this;
    }

    private int copy(int from, int to, int position, int[] newStarts, int[] newEnds) {
        for (int i = from; i < to; i++, position++) {
            newStarts[position] = starts[i];
            newEnds[position] = ends[i];
        }
        return position;
    }

    private int originalLength() {
        return ends.length == 0 ? 0 : ends[ends.length - 1] + 1;
    }

    public String getText() {
        return text;
    }

    public int getOffsetStart(int position) {
        return starts[position];
    }

    public int getOffsetEnd(int position) {
        return ends[position];
    }
}
