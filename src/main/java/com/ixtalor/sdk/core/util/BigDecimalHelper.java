/*
 * Static amount helpers that go through BigDecimal. This avoids binary float error such as 0.1 +
 * 0.2 giving 0.30000000000000004.
 */
package com.ixtalor.sdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额的精确计算
 */
public class BigDecimalHelper {

    private BigDecimalHelper() {
    }

    /**
     * 文本转为金额，空或非数字时为0
     */
    public static BigDecimal format(String value) {
        // null input throws inside trim and text such as "1,000" fails to parse; both give ZERO.
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Rounds to scale places with mode: 2.5 at scale 2 gives "2.50", and with stripZeros "2.5".
     */
    public static String formatAmount(double value, int scale, boolean stripZeros, RoundingMode mode) {
        BigDecimal amount = BigDecimal.valueOf(value).setScale(scale, mode);
        return stripZeros ? amount.stripTrailingZeros().toPlainString() : amount.toPlainString();
    }

    public static BigDecimal multiplyOperation(int value, float ratio) {
        // String.valueOf keeps the float's short form, so ratio 0.1f counts as 0.1: 100 * 0.1 =
        // 10.0 exactly.
        return BigDecimal.valueOf(value).multiply(new BigDecimal(String.valueOf(ratio)));
    }

    public static double add(double value, BigDecimal augend) {
        // BigDecimal.valueOf takes the double's decimal string, so 0.1 + 0.2 returns 0.3.
        return BigDecimal.valueOf(value).add(augend).doubleValue();
    }

    public static double add(double value, double augend) {
        return add(value, BigDecimal.valueOf(augend));
    }

    public static double subtract(double value, double subtrahend) {
        return BigDecimal.valueOf(value).subtract(BigDecimal.valueOf(subtrahend)).doubleValue();
    }

    public static double multiply(double value, double multiplicand) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(multiplicand)).doubleValue();
    }
}
