/*
 * Memoizes compiled regular expressions for two engines, java.util.regex and RE2/J, so that
 * repeated requests for the same pattern skip recompilation. Each engine has its own Guava
 * LoadingCache keyed by the regex string paired with an int flags value. On a first miss, the
 * loader compiles the pattern. The one-argument methods pass flags 0. The two-argument methods
 * turn the ExecutionException or UncheckedExecutionException from the cache into an SdkException
 * that names the regex.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.tuple.Pair;

@Api
@Experimental
public final class PatternCache {

    /**
     * No size limit or expiry is configured, so every distinct regex/flags pair stays compiled for
     * the life of the class; initialCapacity only presizes the map.
     */
    private static LoadingCache<Pair<String, Integer>, java.util.regex.Pattern> JAVA_PATTERNS = CacheBuilder.newBuilder()
            .initialCapacity(1000)
            .build(new CacheLoader<Pair<String, Integer>, java.util.regex.Pattern>() {
                @Override
                public java.util.regex.Pattern load(final Pair<String, Integer> cacheKey) throws Exception {
                    // Left is the regex and right is the flag bitmask, passed unchanged to
                    // compile.
                    return java.util.regex.Pattern.compile(cacheKey.getLeft(), cacheKey.getRight());
                }
            });

    /**
     * This cache is kept apart from the java.util.regex one because each engine has its own
     * Pattern type and reads the flags through its own compile.
     */
    private static final LoadingCache<Pair<String, Integer>, com.google.re2j.Pattern> RE2J_PATTERNS = CacheBuilder.newBuilder()
            .initialCapacity(1000)
            .build(new CacheLoader<Pair<String, Integer>, com.google.re2j.Pattern>() {
                @Override
                public com.google.re2j.Pattern load(final Pair<String, Integer> cacheKey) throws Exception {
                    return com.google.re2j.Pattern.compile(cacheKey.getLeft(), cacheKey.getRight());
                }
            });


    public static java.util.regex.Pattern getPattern(final String regex) {
        return getPattern(regex, 0);
    }

    public static com.google.re2j.Pattern getRe2JPattern(final String regex) {
        return getRe2JPattern(regex, 0);
    }

    /**
     * The flags are given to compile, so the same regex with different flags gets its own cache
     * entry.
     */
    public static java.util.regex.Pattern getPattern(final String regex, final int flags) {
        try {
            final Pair<String, Integer> cacheKey = Pair.of(regex, flags);
            return JAVA_PATTERNS.get(cacheKey);
        } catch (final ExecutionException | UncheckedExecutionException e) {
            throw new SdkException(String.format("Error when getting a java pattern [%s] from cache", regex), e);
        }
    }

    public static com.google.re2j.Pattern getRe2JPattern(final String regex, final int flags) {
        try {
            final Pair<String, Integer> cacheKey = Pair.of(regex, flags);
            return RE2J_PATTERNS.get(cacheKey);
        } catch (final ExecutionException | UncheckedExecutionException e) {
            throw new SdkException(String.format("Error when getting a re2j pattern [%s] from cache", regex), e);
        }
    }
}
