/*
 * Turns LocalDate values and ISO date strings into labels worded from a Words object, and works
 * out month keys and Monday-based week ranges. String inputs go through LocalDate.parse, so they
 * must be y-m-d, the form str gives.
 */
package com.ixvonex.expensemanager

import java.time.LocalDate

object Days {
    fun today(): LocalDate = LocalDate.now()

    fun str(d: LocalDate): String = d.toString() // LocalDate.toString() is ISO y-m-d

    /**
     * m0 is zero-based, so ym(2024, 0) gives 2024-01.
     */
    fun ym(y: Int, m0: Int): String = "%04d-%02d".format(y, m0 + 1)

    // [mon, sun, prevMon, prevSun]; week starts Monday
    fun weekBounds(t: LocalDate): List<LocalDate> {
        // dayOfWeek.value is 1 for Monday, so a Wednesday steps back two days and a Monday stays
        // put.
        val mon = t.minusDays((t.dayOfWeek.value - 1).toLong())
        return listOf(mon, mon.plusDays(6), mon.minusDays(7), mon.minusDays(1))
    }

    fun short(d: LocalDate, w: Words): String {
        val dn = d.dayOfMonth
        val mo = w.months[d.monthValue - 1]
        // For code kn the full month name is kept; any other language shows its first three
        // characters.
        return "$dn ${if (w.code == "kn") mo else mo.take(3)}"
    }

    fun long(s: String, w: Words): String {
        val d = LocalDate.parse(s)
        return "${d.dayOfMonth} ${w.months[d.monthValue - 1]} ${d.year}"
    }

    /**
     * Matching is by string, so older or future dates fall through to long.
     */
    fun dayWord(s: String, w: Words, t: LocalDate = today()): String = when (s) {
        str(t) -> w.today
        str(t.minusDays(1)) -> w.yesterday
        str(t.minusDays(2)) -> w.dayBefore
        else -> long(s, w)
    }

    fun weekday(d: LocalDate, w: Words, full: Boolean): String {
        val idx = d.dayOfWeek.value % 7 // DayOfWeek: 1=Mon..7=Sun -> 0=Sun..6=Sat
        return if (full) fullWeekday(idx, w) else w.wdays[idx]
    }

    private fun fullWeekday(idx: Int, w: Words): String {
        val en = listOf("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday")
        if (w.code == "kn") {
            val kn = listOf("ಭಾನುವಾರ", "ಸೋಮವಾರ", "ಮಂಗಳವಾರ", "ಬುಧವಾರ", "ಗುರುವಾರ", "ಶುಕ್ರವಾರ", "ಶನಿವಾರ")
            return kn[idx]
        }
        return en[idx]
    }

    fun fullDate(s: String, w: Words): String {
        val d = LocalDate.parse(s)
        return "${weekday(d, w, true)}, ${long(s, w)}"
    }
}
