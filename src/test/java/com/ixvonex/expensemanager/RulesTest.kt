/*
 * These are plain JUnit checks of the app's rule objects, with no Robolectric device and no Phone
 * helpers. Every date is passed in as a fixed value, so no result depends on today's clock. The
 * one exception is the random salt, which is only compared with another salt.
 */
package com.ixvonex.expensemanager

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Csv, Days, Pdf.range, Money and Pin. */
class RulesTest {
    /**
     * Category lookup given to Csv.make. A default id gives its default category; any other id
     * gives a placeholder named (deleted), so such rows still export.
     */
    private val cat = { id: String -> DEFAULT_CATS.find { it.id == id } ?: Category(id, "(deleted)", "", "❔", "") }

    @Test fun csvQuotesDefusesFormulasAndOrdersRows() {
        // The rows are out of order: two on 03-02 with ids 2 and 1, and one on 03-01.
        val rows = listOf(
            Entry(2, "2026-03-02", "milk", 60.0, "UPI", "a \"big\", cold\nbottle", 0),
            Entry(1, "2026-03-02", "rent", 12000.5, "Cash", "=HYPERLINK(1)", 0),
            Entry(3, "2026-03-01", "veg", 5.0, "Card", "@x", 0))
        // Lines are split on CRLF, so the newline inside the milk note stays within its quoted
        // field.
        val lines = Csv.make(rows, EN, cat).split("\r\n")
        assertEquals("\uFEFFDate,Category,Group,Amount (Rs),Paid by,Note", lines[0])
        // A note starting with @ or = gets a leading apostrophe, so a spreadsheet shows it as
        // text. An amount of 5.0 prints as 5.
        assertEquals("2026-03-01,Vegetables,Daily needs,5,Card,'@x", lines[1])
        // Within the same date, rent (id 1) comes before milk (id 2), the reverse of their input
        // order.
        assertEquals("2026-03-02,Rent,House,12000.5,Cash,'=HYPERLINK(1)", lines[2])
        // A note with quotes, a comma or a newline is wrapped in quotes, and each inner quote is
        // doubled.
        assertEquals("2026-03-02,Milk,Daily needs,60,UPI,\"a \"\"big\"\", cold\nbottle\"", lines[3])
        assertTrue(Csv.make(rows.take(1), KN, cat).contains(",ಹಾಲು,${KN.groups["Daily needs"]},"))
    }

    @Test fun weekBoundsStartOnMonday() {
        val sunday = LocalDate.parse("2026-03-08")
        // For Sunday 8 March, this week runs from Monday 2 to Sunday 8 and last week from 23
        // February to 1 March. Monday 2 March gives the same four dates.
        assertEquals(listOf("2026-03-02", "2026-03-08", "2026-02-23", "2026-03-01"), Days.weekBounds(sunday).map { it.toString() })
        assertEquals(Days.weekBounds(sunday), Days.weekBounds(LocalDate.parse("2026-03-02")))
    }

    @Test fun dayWordsAndDateForms() {
        val t = LocalDate.parse("2026-03-08")
        // The three most recent days get words. 5 March, and 9 March in the future, fall back to
        // the full date.
        assertEquals(listOf(EN.today, EN.yesterday, EN.dayBefore, "5 March 2026", "9 March 2026"),
            listOf("2026-03-08", "2026-03-07", "2026-03-06", "2026-03-05", "2026-03-09").map { Days.dayWord(it, EN, t) })
        assertEquals(listOf("8 Mar", "8 ${KN.months[2]}"), listOf(Days.short(t, EN), Days.short(t, KN)))
        assertEquals("Sunday, 8 March 2026", Days.fullDate("2026-03-08", EN))
        // Index 0 of wdays answers for a Sunday.
        assertEquals(EN.wdays[0], Days.weekday(t, EN, false))
        // The year is zero-padded to four digits, and month 0 gives 01, so ym takes a zero-based
        // month: 999, 0 gives 0999-01.
        assertEquals("0999-01", Days.ym(999, 0))
    }

    @Test fun pdfRangeForEachPeriod() {
        val t = LocalDate.parse("2026-03-18")
        // lm is the whole previous month. tm and ty run from the month's or the year's start to
        // today. pm is a named month, cut at today if it is the current one. rg is a range cut at
        // today.
        assertEquals("2026-02-01" to "2026-02-28", Pdf.range("lm", null, null, null, t))
        assertEquals("2026-03-01" to "2026-03-18", Pdf.range("tm", null, null, null, t))
        assertEquals("2026-01-01" to "2026-03-18", Pdf.range("ty", null, null, null, t))
        assertEquals("2025-12-01" to "2025-12-31", Pdf.range("pm", "2025-12", null, null, t))
        assertEquals("2026-03-01" to "2026-03-18", Pdf.range("pm", "2026-03", null, null, t))
        assertEquals("2026-03-10" to "2026-03-18", Pdf.range("rg", null, "2026-03-10", "2026-04-30", t))
        // Last month, asked on 31 January, wraps back into December of the previous year.
        assertEquals("2025-12-01" to "2025-12-31", Pdf.range("lm", null, null, null, LocalDate.parse("2026-01-31")))
    }

    @Test fun pdfRangeRefusesReversedOrMalformedRanges() {
        val t = LocalDate.parse("2026-03-18")
        // Reversed dates, unpadded dates, missing dates and impossible ones such as 30 February
        // all give null.
        for ((from, to) in listOf("2026-03-10" to "2026-03-01", "2026-3-1" to "2026-03-05", null to "2026-03-05", "2026-03-01" to null, "2026-02-30" to "2026-03-05"))
            assertNull(Pdf.range("rg", null, from, to, t))
        assertNull(Pdf.range("pm", "2026-3", null, null, t))
        assertNull(Pdf.range("pm", null, null, null, t))
    }

    @Test fun moneyGroupsAsEnInWritesIt() {
        // Amounts use Indian grouping: three digits, then pairs, as in 12,34,567. At most two
        // decimals are kept and trailing zeros are dropped, so 12.345 gives 12.35 and 1e7 gives
        // 1,00,00,000.
        assertEquals(listOf("₹0", "₹999", "₹1,250", "₹12,34,567.5", "₹12.35", "₹1,00,00,000", "₹0.1"),
            listOf(0.0, 999.0, 1250.0, 1234567.5, 12.345, 1e7, 0.1).map { Money.rupee(it) })
        assertEquals("₹1,800", Money.rupee(1800))
        assertEquals("12,34,567", Money.num(1234567))
    }

    @Test fun jsNumWritesNumbersAsJavaScriptDoes() {
        // Numbers are written in JavaScript's form: the shortest digits that round-trip (0.1 + 0.2
        // keeps its tail), plain notation from 1e-6 up to below 1e21, and an exponent with an
        // explicit sign outside that span.
        assertEquals(listOf("1200", "12.5", "0.30000000000000004", "12000000", "1e+21", "1e-7", "0.000001", "-3", "NaN"),
            listOf(1200.0, 12.5, 0.1 + 0.2, 1.2e7, 1e21, 1e-7, 1e-6, -3.0, Double.NaN).map { Money.jsNum(it) })
    }

    @Test fun pinMatchesOnlyTheSaltedHash() {
        val salt = Pin.newSalt()
        val hash = Pin.sha(salt + "1234")
        assertTrue(Pin.matches("1234", salt, hash))
        assertFalse(Pin.matches("1235", salt, hash))
        // A missing salt or a missing hash never matches.
        assertFalse(Pin.matches("1234", null, hash))
        assertFalse(Pin.matches("1234", salt, null))
        assertNotEquals(salt, Pin.newSalt())
        // A fixed digest of abc pins both sha's algorithm and its lowercase hex form.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Pin.sha("abc"))
    }
}
