/*
 * Builds a paged PDF expense report for a chosen date range. range turns a period choice into
 * inclusive ISO date strings, and make filters the store's entries to those bounds, then draws a
 * title, summary cards, category totals, payment-mode totals and a full entry listing. Drawing
 * inside make shares one Paint, the current page canvas and a running y coordinate; the nested
 * room helper starts a new page when the next block would cross the footer area, and newPage
 * finishes the previous page before opening another. The outcome is a Result: the PDF bytes with
 * their page count, or the reason nothing was drawn.
 */
package com.ixvonex.expensemanager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToLong

// Period report builder.
// All geometry is in a 1240×1754 design space, drawn onto A4 portrait
// (596×842 pt) pages via one scale.

object Pdf {
    /**
     * Made holds the finished bytes and page count, Empty means no entry fell in the range, and
     * TooMany carries the entry count that exceeded MAX_ENTRIES.
     */
    sealed class Result {
        data class Made(val bytes: ByteArray, val pages: Int) : Result()
        object Empty : Result()
        data class TooMany(val n: Int) : Result()
    }

    // Resolves a period to inclusive ISO date bounds, or null when invalid:
    //   lm → first..last day of last month
    //   tm → first day of this month → today
    //   ty → first day of this year → today
    //   pm → first..last day of the picked month, end capped at today
    //   (other) → the custom from..to range, end capped at today; null when
    //        either date is missing, malformed or not on the calendar, or from > to
    fun range(period: String, pickMonth: String?, from: String?, to: String?, today: LocalDate): Pair<String, String>? {
        // Dates stay as fixed-width yyyy-MM-dd strings, so plain string comparison orders them
        // chronologically; cap and the from > to check depend on this.
        val t = today.toString()
        return when (period) {
            "lm" -> today.withDayOfMonth(1).minusMonths(1).let { it.toString() to it.withDayOfMonth(it.lengthOfMonth()).toString() }
            "tm" -> "${Days.ym(today.year, today.monthValue - 1)}-01" to t
            "ty" -> "${today.year}-01-01" to t
            "pm" -> {
                // Only a yyyy-MM shape is accepted; the range then runs from the 1st to the
                // month's real last day, so leap-year February ends on the 29th.
                if (pickMonth == null || !pickMonth.matches(Regex("^\\d{4}-\\d{2}$"))) null
                else LocalDate.parse("$pickMonth-01").let { "$pickMonth-01" to cap(t, it.withDayOfMonth(it.lengthOfMonth()).toString()) }
            }
            else -> {
                val d = Regex("^\\d{4}-\\d{2}-\\d{2}$")
                // The regex checks only the shape, so the parse attempt rejects strings like a
                // 13th month or day 31 of a 30-day month.
                if (from == null || to == null || !from.matches(d) || !to.matches(d) || from > to ||
                    runCatching { LocalDate.parse(from); LocalDate.parse(to) }.isFailure) null
                else from to cap(t, to)
            }
        }
    }

    /**
     * Returns the earlier of the two ISO strings, so no range end lies after today.
     */
    private fun cap(today: String, end: String) = if (end > today) today else end

    // ── drawing ────────────────────────────────────────────────────
    const val MAX_ENTRIES = 2500
    private const val SCALE = 0.48006454f // Design space → A4 page points.
    /**
     * Design page size; H - 110 is the lowest baseline room allows before the footer.
     */
    private const val W = 1240f
    private const val H = 1754f
    /**
     * Left and right margins; right-aligned amounts are anchored at R.
     */
    private const val L = 70f
    private const val R = 1170f
    private val INK = Color.parseColor("#1d2420")
    private val MUTED = Color.parseColor("#6b7770")
    private val LINE = Color.parseColor("#e3e7e4")
    private val GOLD = Color.parseColor("#c99a1e")

    /**
     * Weight 700 or more selects the bold typeface and 850 or more adds fake bold, so 900 titles
     * render heavier than 800 headings. Style is reset to FILL because rect uses the same Paint.
     */
    private fun font(p: Paint, weight: Int, size: Float, color: Int, align: Paint.Align = Paint.Align.LEFT) {
        p.typeface = Typeface.create(Typeface.SANS_SERIF, if (weight >= 700) Typeface.BOLD else Typeface.NORMAL)
        p.isFakeBoldText = weight >= 850
        p.textSize = size
        p.color = color
        p.textAlign = align
        p.style = Paint.Style.FILL
    }

    private fun text(c: Canvas, p: Paint, s: String, x: Float, y: Float, weight: Int, size: Float, color: Int, align: Paint.Align = Paint.Align.LEFT) {
        font(p, weight, size, color, align)
        c.drawText(s, x, y, p)
    }

    /**
     * Takes a width and height and converts them to right and bottom edges.
     */
    private fun rect(c: Canvas, p: Paint, x: Float, y: Float, w: Float, h: Float, color: Int) {
        p.style = Paint.Style.FILL
        p.color = color
        c.drawRect(x, y, x + w, y + h, p)
    }

    /** Truncate with an ellipsis so nothing overflows its column/box. */
    private fun fit(p: Paint, s: String, max: Float): String {
        // Drops one character at a time until the text plus ellipsis fits; it stops at one
        // character, so a very narrow max can still be exceeded.
        if (p.measureText(s) <= max) return s
        var cut = s
        while (cut.length > 1 && p.measureText(cut + "…") > max) cut = cut.dropLast(1)
        return cut + "…"
    }

    fun make(context: Context, store: Store, w: Words, from: String, to: String, today: LocalDate): Result {
        // Both bounds are inclusive; sorting by id within a date keeps same-day rows in a stable
        // order.
        val entries = store.data.entries
            .filter { it.date >= from && it.date <= to }
            .sortedWith(compareBy<Entry> { it.date }.thenBy { it.id })
        // Both early returns happen before any PdfDocument is created.
        if (entries.isEmpty()) return Result.Empty
        if (entries.size > MAX_ENTRIES) return Result.TooMany(entries.size)

        // A failed decode yields null, and header then starts the title at L instead of beside the
        // logo.
        val logo: Bitmap? = runCatching {
            BitmapFactory.decodeResource(context.resources, com.ixvonex.expensemanager.R.drawable.ssta_logo)
        }.getOrNull()

        val pdf = PdfDocument()
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        // Counts started pages; 0 means none yet, and its final value is the page count returned.
        var pageNo = 0
        // page and c are assigned by the first newPage call, so header, finishPage and room must
        // not run before it.
        lateinit var page: PdfDocument.Page
        lateinit var c: Canvas
        // Baseline of the next line in design units; every drawing block advances it.
        var y = 0f

        // Draws the footer rule and page label below the H - 110 limit, then hands the page back;
        // each started page must pass through here once.
        fun finishPage() {
            rect(c, p, L, 1669f, R - L, 2f, LINE)
            text(c, p, "Home Expense Manager · Northwind Learning Centre, Springfield", L, 1706f, 400, 20f, MUTED)
            text(c, p, w.rPage(pageNo), R, 1706f, 600, 20f, MUTED, Paint.Align.RIGHT)
            pdf.finishPage(page)
        }

        fun header() {
            rect(c, p, 0f, 0f, W, H, Color.WHITE)
            rect(c, p, 0f, 0f, W, 170f, Color.parseColor("#0b0f0d"))
            if (logo != null) c.drawBitmap(logo, null, RectF(L, 15f, 210f, 155f), p)
            val tx = if (logo != null) 235f else L
            font(p, 900, 46f, Color.parseColor("#f7c948"))
            c.drawText(fit(p, "NORTHWIND LEARNING CENTRE", R - tx), tx, 85f, p)
            text(c, p, w.appName, tx, 128f, 600, 26f, Color.parseColor("#b9c4be"))
            rect(c, p, 0f, 170f, W, 5f, Color.parseColor("#f7c948"))
        }

        fun newPage() {
            // The previous page is finished first because PdfDocument allows only one open page at
            // a time.
            if (pageNo > 0) finishPage()
            pageNo++
            page = pdf.startPage(PdfDocument.PageInfo.Builder(596, 842, pageNo).create())
            c = page.canvas
            // Scaling this page's canvas makes every later coordinate a design-space unit.
            c.scale(SCALE, SCALE)
            header()
            // Content starts below the header band, which ends at 175.
            y = 235f
        }

        /** Starts a new page when [h] more units won't fit above the footer; returns whether it did. */
        fun room(h: Float): Boolean {
            // The limit is 1644. With y at 1600 and h at 50 the sum is 1650, so a new page starts,
            // y resets to 235, and the caller redraws its heading.
            if (y + h > H - 110f) { newPage(); return true }
            return false
        }

        fun catHead(cont: Boolean) {
            // Together the heading lines advance y by 92 units.
            text(c, p, w.rByCat + if (cont) " ${w.rCont}" else "", L, y, 800, 32f, INK); y += 40f
            text(c, p, w.cCat, L, y, 700, 21f, MUTED)
            text(c, p, w.cCount, 630f, y, 700, 21f, MUTED, Paint.Align.RIGHT)
            text(c, p, w.cShare, 670f, y, 700, 21f, MUTED)
            text(c, p, w.cAmt, R, y, 700, 21f, MUTED, Paint.Align.RIGHT); y += 14f
            rect(c, p, L, y, R - L, 2f, LINE); y += 38f
        }
        // Share column: a grey track of barW units with a gold fill proportional to the category's
        // share.
        val barX = 670f; val barW = 260f

        fun entHead(cont: Boolean) {
            text(c, p, w.rEntries + if (cont) " ${w.rCont}" else "", L, y, 800, 32f, INK); y += 40f
            text(c, p, w.cDate, L, y, 700, 21f, MUTED)
            text(c, p, w.cCat, 260f, y, 700, 21f, MUTED)
            text(c, p, w.cPaid, 630f, y, 700, 21f, MUTED)
            text(c, p, w.cNote, 770f, y, 700, 21f, MUTED)
            text(c, p, w.cAmt, R, y, 700, 21f, MUTED, Paint.Align.RIGHT); y += 14f
            // Together the heading lines advance y by 90 units.
            rect(c, p, L, y, R - L, 2f, LINE); y += 36f
        }
        // Entry rows: date · category · payment · note · amount.
        newPage()
        text(c, p, w.rTitle, L, y, 800, 50f, INK); y += 52f
        // The daily average only counts days up to today.
        val todayS = today.toString()
        // Only the day count uses this capped end; the period line still shows the requested to.
        val shownTo = if (to >= todayS) todayS else to
        text(c, p, w.rPeriod(Days.long(from, w), Days.long(to, w)), L, y, 500, 28f, MUTED); y += 38f
        text(c, p, w.rMade(Days.long(todayS, w)), L, y, 400, 22f, MUTED); y += 45f

        // Summary cards.
        val total = entries.sumOf { it.amt }
        // Inclusive day count: the 1st through the 10th gives 9 + 1 = 10. The floor of 1 prevents
        // division by zero or a negative count when shownTo falls before from.
        val days = maxOf(1L, ChronoUnit.DAYS.between(LocalDate.parse(from), LocalDate.parse(shownTo)) + 1)
        // The budget card appears only when both bounds share a yyyy-MM prefix, meaning a single
        // month, and a positive total budget is set.
        val showBudget = from.take(7) == to.take(7) && store.data.totalBudget > 0
        val cards = buildList {
            add(Box(w.rTotal, Money.rupee(total)))
            add(Box(w.rCount, Money.num(entries.size)))
            add(Box(w.rAvg, Money.rupee(total / days)))
            if (showBudget) {
                val lim = store.data.totalBudget
                val under = total <= lim
                // The third line shows money left (green) or overspent (red); a limit of 1000
                // against a total of 1200 shows 200 over.
                add(Box(w.rBudget, Money.rupee(lim), (if (under) w.left else w.over)(Money.rupee(if (under) lim - total else total - lim)), under))
            }
        }
        // The 1100-unit width minus 20-unit gaps is split equally: four cards get 260 units each
        // and three get about 353.
        val cw = (R - L - 20f * (cards.size - 1)) / cards.size
        // Four cards use smaller fonts to fit the narrower boxes.
        val small = cards.size > 3
        cards.forEachIndexed { i, b ->
            val x = L + i * (cw + 20f)
            rect(c, p, x, y, cw, 140f, Color.parseColor("#f4f6f5"))
            rect(c, p, x, y, 6f, 140f, GOLD)
            font(p, 600, if (small) 19f else 22f, MUTED)
            c.drawText(fit(p, b.label, cw - 36f), x + 22f, y + 40f, p)
            font(p, 800, if (small) 33f else 38f, INK)
            c.drawText(fit(p, b.value, cw - 36f), x + 22f, y + 88f, p)
            b.sub?.let {
                font(p, 700, if (small) 18f else 21f, Color.parseColor(if (b.good) "#1f9d5c" else "#d64545"))
                c.drawText(fit(p, it, cw - 36f), x + 22f, y + 122f, p)
            }
        }
        y += 140f + 50f

        // By category.
        val cats = LinkedHashMap<String, Pair<Int, Double>>()
        for (e in entries) {
            val (n, s) = cats[e.cat] ?: (0 to 0.0)
            cats[e.cat] = (n + 1) to (s + e.amt)
        }
        val catRows = cats.entries.sortedByDescending { it.value.second }
        // Reserves space for the heading and several rows so the heading never sits alone at a
        // page bottom.
        room(40f + 160f) // a heading plus the first rows
        catHead(cont = false)
        for ((id, ns) in catRows) {
            // When a row will not fit, the new page repeats the heading marked as continued.
            if (room(50f)) catHead(cont = true)
            val c2 = store.cat(id)
            // A zero total would divide by zero, so the share falls back to 0.
            val pct = if (total > 0) ns.second / total * 100 else 0.0
            font(p, 600, 26f, INK)
            c.drawText(fit(p, "${c2.icon} ${cname(w, c2)}", 470f), L, y, p)
            text(c, p, Money.num(ns.first), 630f, y, 500, 24f, MUTED, Paint.Align.RIGHT)
            rect(c, p, barX, y - 18f, barW, 16f, Color.parseColor("#eef1ef"))
            // The fill width follows the share; 25% gives 65 of the 260 units.
            rect(c, p, barX, y - 18f, (barW * pct / 100).toFloat(), 16f, GOLD)
            text(c, p, "${pct.roundToLong()}%", barX + barW + 15f, y, 600, 22f, MUTED)
            text(c, p, Money.rupee(ns.second), R, y, 800, 26f, INK, Paint.Align.RIGHT)
            y += 14f
            // Each row advances 14 + 36 = 50 units, matching the room(50f) check.
            rect(c, p, L, y, R - L, 1f, LINE); y += 36f
        }
        y += 30f

        // By payment mode, listed in MODES order.
        val payRows = mutableListOf<Pair<String, Double>>()
        val byMode = LinkedHashMap<String, Double>()
        // All modes are summed, but only ids found in MODES become rows, in MODES order.
        for (e in entries) byMode[e.mode] = (byMode[e.mode] ?: 0.0) + e.amt
        for (id in MODES) byMode[id]?.let { payRows.add(id to it) }
        // Reserves 46 units per summed mode plus 80 for the heading and spacing; this section has
        // no page break of its own.
        room(byMode.size * 46 + 80f)
        text(c, p, w.rByPay, L, y, 800, 32f, INK); y += 48f
        for ((id, a) in payRows) {
            // strip the leading emoji from modeLabel ("💳 Credit Card").
            val label = modeLabel(w, id).substringAfter(' ')
            text(c, p, label, L, y, 600, 26f, INK)
            text(c, p, Money.rupee(a), 490f, y, 800, 26f, INK, Paint.Align.RIGHT)
            y += 44f
        }
        y += 30f

        // Expense entries — the full statement.
        room(40f + 160f) // a heading plus the first rows
        entHead(cont = false)
        var stripe = false
        var prevDate = ""
        for ((i, e) in entries.withIndex()) {
            // The last row also reserves room for the total row below it.
            if (room(if (i == entries.lastIndex) 126f else 46f)) { entHead(cont = true); prevDate = "" }
            // The stripe flips only when the date changes, so one day's rows share shading and
            // days alternate.
            if (e.date != prevDate) { prevDate = e.date; stripe = !stripe }
            // The band spans 30 units above the baseline to 14 below, filling the 44-unit row, and
            // is drawn before the text so it sits underneath.
            if (stripe) rect(c, p, 60f, y - 30f, 1120f, 44f, Color.parseColor("#f7f9f8"))
            val c2 = store.cat(e.cat)
            val d = LocalDate.parse(e.date)
            text(c, p, Days.short(d, w), L, y, 500, 23f, INK)
            font(p, 600, 23f, INK); c.drawText(fit(p, "${c2.icon} ${cname(w, c2)}", 350f), 260f, y, p)
            text(c, p, modeLabel(w, e.mode).substringAfter(' '), 630f, y, 400, 22f, MUTED)
            font(p, 400, 22f, MUTED); c.drawText(fit(p, e.note, 230f), 770f, y, p)
            text(c, p, Money.rupee(e.amt), R, y, 700, 23f, INK, Paint.Align.RIGHT)
            y += 44f
        }
        // Total row.
        room(70f)
        // The rule sits 20 units above the current baseline, then y moves down to the total's
        // baseline.
        rect(c, p, L, y - 20f, R - L, 3f, INK); y += 22f
        text(c, p, w.rTotal, L, y, 800, 28f, INK)
        text(c, p, Money.rupee(total), R, y, 900, 30f, INK, Paint.Align.RIGHT)

        // newPage finishes only earlier pages, so the last page is finished here.
        finishPage()
        val out = ByteArrayOutputStream()
        pdf.writeTo(out)
        // After writeTo the document is closed; pageNo is returned as the page count.
        pdf.close()
        return Result.Made(out.toByteArray(), pageNo)
    }

    /**
     * sub is an optional third line, and good selects green or red for it.
     */
    private data class Box(val label: String, val value: String, val sub: String? = null, val good: Boolean = true)
}
