package com.ixvonex.expensemanager

import java.math.BigDecimal
import java.math.RoundingMode

object Money {
    /** "₹" and the amount as en-IN writes it: 12,34,567.5 (at most two decimals, none for whole amounts). */
    fun rupee(amount: Double): String = "₹" + group(BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP))

    fun rupee(amount: Int): String = rupee(amount.toDouble())

    /** A count with the same grouping. */
    fun num(count: Int): String = group(BigDecimal(count))

    /** A number as JavaScript's String(x) writes it: 1200 → "1200", 12.5 → "12.5". */
    fun jsNum(x: Double): String = when {
        x.isNaN() -> "NaN"
        x.isInfinite() -> if (x > 0) "Infinity" else "-Infinity"
        x == 0.0 -> "0"
        Math.abs(x) >= 1e21 || Math.abs(x) < 1e-6 -> x.toString().split("E").let { (m, e) ->
            m.removeSuffix(".0") + "e" + (if (e.startsWith("-")) e else "+$e")
        }
        else -> BigDecimal(x.toString()).stripTrailingZeros().toPlainString()
    }

    // Indian digit grouping: the last three digits, then pairs.
    private fun group(v: BigDecimal): String {
        val plain = v.abs().stripTrailingZeros().toPlainString()
        val whole = plain.substringBefore('.')
        val frac = plain.substringAfter('.', "")
        val head = whole.dropLast(3)
        val grouped = if (head.isEmpty()) whole
            else head.reversed().chunked(2).joinToString(",").reversed() + "," + whole.takeLast(3)
        return (if (v.signum() < 0) "-" else "") + grouped + if (frac.isEmpty()) "" else ".$frac"
    }
}
