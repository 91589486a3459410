/*
 * Defines the single-letter liblinear option characters and the command-line flags formed by
 * prefixing each with a hyphen, so COST becomes "-c" and SOLVER_TYPE becomes "-s". The letters are
 * case-sensitive: FIND_C 'C' and COST 'c' are separate options. The private constructor leaves
 * only static access.
 */
package com.dorsadex.vds.sdk.ml.liblinear.constant;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

@Api
@Experimental
public class LiblinearConstants {

    private static final String ARG_PREFIX = "-";

    public static final char FIND_C = 'C';
    public static final char COST = 'c';
    public static final char BIAS = 'B';
    public static final char SOLVER_TYPE = 's';
    public static final char TOLERANCE = 'e';
    public static final char LOSS_EPSILON = 'p';
    public static final char VALIDATION_MODE = 'v';
    public static final char WEIGHT = 'w';
    public static final char QUITE_MODE = 'q';

    /**
     * Because ARG_PREFIX is a String, adding a char appends the character itself rather than its
     * numeric code.
     */
    public static final String FIND_C_ARG = ARG_PREFIX + FIND_C;
    public static final String COST_ARG = ARG_PREFIX + COST;
    public static final String BIAS_ARG = ARG_PREFIX + BIAS;
    public static final String SOLVER_TYPE_ARG = ARG_PREFIX + SOLVER_TYPE;
    public static final String TOLERANCE_ARG = ARG_PREFIX + TOLERANCE;
    public static final String LOSS_EPSILON_ARG = ARG_PREFIX + LOSS_EPSILON;
    public static final String VALIDATION_MODE_ARG = ARG_PREFIX + VALIDATION_MODE;
    public static final String WEIGHT_ARG = ARG_PREFIX + WEIGHT;
    public static final String QUITE_MODE_ARG = ARG_PREFIX + QUITE_MODE;

    private LiblinearConstants() {
    }
}
