/*
 * Rounded division through BigDecimal, e.g. div(2, 3, 2) gives 0.67; a zero divisor throws
 * ArithmeticException rather than returning infinity.
 */
package com.norbenor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /** v1 / v2，四舍五入保留 scale 位小数 */
    public static double div(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
