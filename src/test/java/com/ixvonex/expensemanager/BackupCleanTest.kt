/*
 * Builds JSON backup text by hand and checks what Backup.clean makes of it. Text that is not JSON,
 * names another app, has no entries array or is a bare array is refused with NotOurs. Rows with
 * unusable fields are dropped, bad ids get new numbers, default categories are merged in and
 * loosely typed fields are coerced. The last test checks that Backup.make output cleans back to
 * the same data.
 */
package com.ixvonex.expensemanager

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class BackupCleanTest {
    private fun file(entries: String, extra: String = "") = """{"app":"${Backup.APP}","entries":$entries$extra}"""
    /**
     * A null id is written as the JSON literal null. The amount is inserted raw, so passing a
     * quoted string makes amt a JSON string rather than a number.
     */
    private fun row(id: Any?, date: String = "2026-03-02", amt: Any = 10, extra: String = "") =
        """{"id":${JSONObject.wrap(id) ?: "null"},"date":"$date","cat":"milk","amt":$amt$extra}"""

    @Test fun foreignOrBrokenFilesAreNotOurs() {
        for (text in listOf("not json", """{"app":"Other","entries":[]}""", """{"app":"${Backup.APP}"}""", "[]"))
            assertThrows(Backup.NotOurs::class.java) { Backup.clean(text) }
    }

    @Test fun badRowsAreDropped() {
        // Each row but the last fails one check: it is not an object, the month is not
        // zero-padded, cat is missing, the amount is a string, or the amount is zero or negative.
        val rows = listOf("7", row(1, date = "2026-3-02"), """{"id":2,"date":"2026-03-02","amt":5}""",
            row(3, amt = "\"60\""), row(4, amt = 0), row(5, amt = -3), row(6, amt = 12.5))
        val b = Backup.clean(file(rows.joinToString(",", "[", "]")))
        assertEquals(listOf(6 to 12.5), b.entries.map { it.id to it.amt })
    }

    @Test fun missingAndRepeatedIdsAreMintedFresh() {
        // Whole, positive, first-seen ids keep their value (3 and 1). The null, the repeated 3,
        // the fraction 2.5 and the negative -1 take the unused ids 2, 4, 5 and 6.
        val b = Backup.clean(file(listOf(row(3), row(null), row(3), row(1), row(2.5), row(-1)).joinToString(",", "[", "]")))
        assertEquals(listOf(3, 1, 2, 4, 5, 6), b.entries.map { it.id })
    }

    @Test fun missingDefaultCategoriesAreAddedAfterTheFilesOwn() {
        val own = ""","categories":[{"id":"c1","name":"Tailor","icon":"🧵","group":"Children","custom":true},{"id":"milk","name":"Milk"},{"name":"no id"}]"""
        val cats = Backup.clean(file("[]", own)).cats
        assertEquals(listOf("c1", "milk"), cats.take(2).map { it.id })
        // milk is already a default id, so only c1 adds to the default count. The category without
        // an id is dropped.
        assertEquals(DEFAULT_CATS.size + 1, cats.size)
        assertEquals(DEFAULT_CATS.map { it.id }.toSet(), cats.map { it.id }.toSet() - "c1")
    }

    @Test fun fieldsAreCoercedAsJavaScriptWould() {
        val notes = listOf("12.5", "true", "0", "[1,\"a\",null]", "{\"x\":1}", "\"${"n".repeat(130)}\"")
        val rows = notes.mapIndexed { i, n -> row(i + 1, extra = ""","note":$n,"mode":"${if (i == 0) "UPI" else "Bitcoin"}"""") }
        val cat = """{"id":"c1","name":"${"x".repeat(50)}","kn":0,"icon":"","group":"Elsewhere","custom":"yes","hidden":0,"budget":"abc"}"""
        val b = Backup.clean(file(rows.joinToString(",", "[", "]"), ""","totalBudget":" 1500 ","categories":[$cat]"""))
        assertEquals(listOf("12.5", "true", "", "1,a,", "[object Object]", "n".repeat(120)), b.entries.map { it.note })
        assertEquals(listOf("UPI", "Cash"), b.entries.take(2).map { it.mode })
        val c = b.cats[0]
        // The name is cut to 40 characters and a numeric kn becomes empty. The empty icon and the
        // unknown group get defaults. "yes" counts as true, 0 as false and "abc" as 0.
        assertEquals(listOf("x".repeat(40), "", "📦", "Family & others", true, false, 0.0),
            listOf(c.name, c.kn, c.icon, c.group, c.custom, c.hidden, c.budget))
        assertEquals(1500.0, b.totalBudget, 0.0)
        // A negative total budget comes back as 0.
        assertEquals(0.0, Backup.clean(file("[]", ""","totalBudget":-5""")).totalBudget, 0.0)
    }

    @Test fun aMadeBackupCleansBackToTheSameData() {
        val e = Entry(4, "2026-03-02", "rent", 15000.5, "Card", "March", 99)
        val b = Backup.clean(Backup.make(listOf(e), DEFAULT_CATS, 45000.0, "kn", "2026-03-05T10:00:00Z"))
        assertEquals(listOf(e), b.entries)
        assertEquals(DEFAULT_CATS, b.cats)
        assertEquals(45000.0 to "2026-03-05T10:00:00Z", b.totalBudget to b.saved)
        assertEquals(1, JSONArray(JSONObject(Backup.make(listOf(e), DEFAULT_CATS, 0.0, "en")).getJSONArray("entries").toString()).length())
    }
}
