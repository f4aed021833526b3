/*
 * Serializes the expense state to a JSON backup and validates such backups on restore. make writes
 * a marker, a version, a timestamp, the categories, total budget, language and entries. clean
 * rejects text without that marker or an entries array, then rebuilds entries and categories row
 * by row, dropping or repairing bad values. The private helpers mimic JavaScript truthiness,
 * string and number conversion, which clean uses for notes, icons, flags and budgets.
 */
package com.ixvonex.expensemanager

import java.time.Instant
import java.time.LocalDate
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject

object Backup {
    /**
     * clean compares the "app" field against this exact string, so changing it makes older backups
     * unreadable.
     */
    const val APP = "SSTA Home Expense Manager"

    fun make(entries: List<Entry>, cats: List<Category>, totalBudget: Double, lang: String, saved: String = Instant.now().toString()): String =
        JSONObject()
            .put("app", APP).put("version", 1).put("saved", saved)
            .put("categories", Store.catsJson(cats))
            .put("totalBudget", totalBudget).put("language", lang)
            .put("entries", Store.entriesJson(entries)).toString()

    /** Returns the restorable state, or throws NotOurs for foreign/garbage files.
     *  Bad rows are dropped, per-entry damage fixed (duplicate ids re-minted),
     *  never imported raw. */
    fun clean(text: String): CleanBackup {
        /** One validated row; duplicate/missing ids are re-minted below. */
        data class Draft(
            var id: Int?,
            val date: String,
            val cat: String,
            val amt: Double,
            val mode: String,
            val note: String,
            val at: Long,
        )

        // Any parse failure, not just a JSONException, is reported as NotOurs.
        val data = try { JSONObject(text) } catch (e: Throwable) { throw NotOurs() }
        if (data.opt("app") != APP || data.opt("entries") !is JSONArray) throw NotOurs()
        val dateRe = Regex("^\\d{4}-\\d{2}-\\d{2}$")
        val rows = data.getJSONArray("entries")
        val ents = mutableListOf<Draft>()
        for (i in 0 until rows.length()) {
            val e = rows.opt(i) as? JSONObject ?: continue
            val date = e.opt("date") as? String ?: continue
            // The regex checks the shape only; LocalDate.parse also rejects impossible days such
            // as 2023-02-30.
            if (!dateRe.matches(date) || runCatching { LocalDate.parse(date) }.isFailure) continue
            val cat = e.opt("cat") as? String ?: continue
            val amt = (e.opt("amt") as? Number)?.toDouble() ?: continue
            // Only finite amounts above zero survive; zero, negatives and infinities drop the row.
            if (!amt.isFinite() || amt.isNaN() || amt <= 0) continue
            val mid = (e.opt("id") as? Number)?.toDouble()
            // Only whole positive ids are kept: 3.0 becomes 3, while 2.5, 0 or -1 become null and
            // are re-minted.
            val idN = if (mid != null && mid == Math.floor(mid) && mid > 0 && Math.abs(mid) < 1e15) mid.toInt() else null
            // Unknown modes fall back to Cash, notes are cut to 120 characters, and a missing
            // timestamp becomes 0.
            ents += Draft(idN, date, cat, amt,
                (e.opt("mode") as? String).takeIf { it in MODES } ?: "Cash",
                jsString(e.opt("note"), true).take(120), (e.opt("at") as? Number)?.toLong() ?: 0L)
        }
        // j never resets, so minted ids climb past used ones. With ids [2, null, 2], the first 2
        // is kept, null gets 1 and the second 2 gets 3. A row comes first in order wins its id.
        val used = HashSet<Int>(); var j = 1
        for (e in ents) {
            if (e.id == null || e.id in used) { while (j in used) j++; e.id = j }
            used.add(e.id!!)
        }
        val entries = ents.map { Entry(it.id!!, it.date, it.cat, it.amt, it.mode, it.note, it.at) }
        val src = data.opt("categories") as? JSONArray
        val raw = mutableListOf<JSONObject>()
        if (src != null) for (i in 0 until src.length())
            (src.opt(i) as? JSONObject)?.takeIf { it.opt("id") is String && it.opt("name") is String }?.let { raw += it }
        // Any default category absent from the file is appended after the file's own, so defaults
        // can never be lost.
        for (d in DEFAULT_CATS) if (raw.none { it.opt("id") == d.id }) raw += Store.catsJson(listOf(d)).getJSONObject(0)
        val cats = raw.map { c ->
            val id = c.getString("id"); val name = c.getString("name")
            // Names are cut to 40 characters, a falsy icon gets the box emoji, and unknown groups
            // fall back to "Family & others".
            Category(id, name.take(40), jsString(c.opt("kn"), true),
                jsString(c.opt("icon"), true).ifEmpty { "📦" },
                (c.opt("group") as? String).takeIf { it in GROUPS } ?: "Family & others",
                truthy(c.opt("custom")), truthy(c.opt("hidden")),
                max(0.0, jsNumber(c.opt("budget"))).takeIf { !it.isNaN() } ?: 0.0)
        }
        // A negative budget becomes 0, and an unparsable one gives NaN and is also mapped to 0.
        val tb = max(0.0, jsNumber(data.opt("totalBudget"))).takeIf { !it.isNaN() } ?: 0.0
        return CleanBackup(entries, cats, tb, data.opt("saved") as? String)
    }

    // --- JavaScript's Boolean/String/Number coercion, kept faithful for restore ---

    private fun truthy(v: Any?): Boolean {
        // As in JavaScript, null, false, 0, NaN and "" are falsy.
        if (v == null || v == JSONObject.NULL || v == false) return false
        if (v is Number) return v.toDouble() != 0.0 && !v.toDouble().isNaN()
        if (v is String) return v.isNotEmpty()
        return true // objects and true
    }

    /** JS String(v): objects become [object Object], arrays join with commas.
     *  falsyEmpty mimics `v || ""`. */
    private fun jsString(v: Any?, falsyEmpty: Boolean): String {
        // With falsyEmpty, 0 gives "" rather than "0", matching `v || ""`.
        if (falsyEmpty && !truthy(v)) return ""
        return when (v) {
            null, JSONObject.NULL -> ""
            is String -> v
            is Boolean -> v.toString()
            is Number -> Money.jsNum(v.toDouble())
            is JSONArray -> (0 until v.length()).joinToString(",") { jsString(v.opt(it), false) }
            else -> "[object Object]"
        }
    }

    /** JS Number(v): NaN when the conversion isn't a number; callers map NaN to 0. */
    private fun jsNumber(v: Any?): Double {
        when (v) {
            null, JSONObject.NULL -> return 0.0 // Number(null) === 0
            is Boolean -> return if (v) 1.0 else 0.0
            is Number -> return v.toDouble()
            is String -> {
                val t = v.trim()
                // A blank string counts as 0, as Number("  ") does; other text that does not parse
                // gives NaN.
                if (t.isEmpty()) return 0.0
                return t.toDoubleOrNull() ?: Double.NaN
            }
            else -> return Double.NaN
        }
    }

    /**
     * Thrown when the text is not JSON or lacks the app marker or an entries array.
     */
    class NotOurs : Exception("not ours")
}
