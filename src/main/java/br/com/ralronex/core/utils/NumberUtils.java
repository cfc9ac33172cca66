/*
 * Rounds BigDecimal values half-up to a fixed number of decimal places, two unless a scale is
 * given, for the pt-BR decimal mask in ReportParam.
 */
package br.com.ralronex.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class NumberUtils {

    private static final Integer DEFAULT_SCALE = 2;

    public static BigDecimal formatBigDecimal(BigDecimal value) {
        return formatBigDecimal(value, DEFAULT_SCALE);
    }

    /**
     * Half-up at scale 2 turns 0.005 into 0.01 and 1234.5 into 1234.50; a null value or null scale
     * throws.
     */
    public static BigDecimal formatBigDecimal(BigDecimal value, Integer scale) {
        return value.setScale(scale, RoundingMode.HALF_UP);
    }
}
