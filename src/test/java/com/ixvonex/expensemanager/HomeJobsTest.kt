/*
 * UI tests of the home screen. They cover adding an expense from a category tile, quick amounts
 * and day choices, the calendar, and the week and month totals with the backup reminder. They also
 * cover category search in both languages, editing and deleting an entry, and creating a custom
 * category with its refusals.
 */
package com.ixvonex.expensemanager

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Adding, finding, editing and deleting expenses, new categories and the home overview. */
class HomeJobsTest : Phone() {
    private val today = LocalDate.now()

    @Test fun addAnExpense() {
        guest()
        tap("Milk")
        // Field index 1 is the amount and index 2 the note; the saved toast groups thousands.
        type(1, "1250")
        tap(EN.upi)
        type(2, "morning milk")
        tap(EN.save, substring = false)
        assertTrue(sees("Saved ₹1,250 · Milk · Today"))
        val e = json().getJSONArray("entries").getJSONObject(0)
        assertEquals(listOf("milk", 1250.0, "UPI", "morning milk", today.toString()),
            listOf(e.getString("cat"), e.getDouble("amt"), e.getString("mode"), e.getString("note"), e.getString("date")))
    }

    @Test fun quickAmountAndDayChoicesAndAMissingAmount() {
        guest()
        tap("Milk")
        tap(EN.save, substring = false)
        assertTrue(sees(EN.enterAmt))
        // The quick chip fills the amount that was missing, and yesterday sets the date.
        tap("₹900")
        tap(EN.yesterday)
        tap(EN.save, substring = false)
        assertEquals(today.minusDays(1).toString(), store.data.entries.single().date)
        assertEquals(900.0, store.data.entries.single().amt, 0.0)
    }

    @Test fun calendarPicksTheEntryDate() {
        guest()
        tap("Rent")
        tap("₹12,000")
        tap(EN.calendar)
        val day = today.withDayOfMonth(1)
        tap("1", substring = false)
        tap(EN.calUse)
        tap(EN.save, substring = false)
        assertEquals(day.toString(), store.data.entries.single().date)
    }

    @Test fun homeOverviewTotalsAndReminderBackup() {
        // Whatever date weekBounds gives at index 2 is expected to count under last week.
        val lastWeek = Days.weekBounds(today)[2]
        guest {
            entry(today.toString(), "rent", 1234.0)
            entry(lastWeek.toString(), "milk", 56.0)
            data.lastBackup = "2020-01-01T00:00:00Z"
        }
        assertEquals("₹1,234", stat(EN.thisWeek))
        assertEquals("₹56", stat(EN.lastWeek))
        // The month total adds the last-week entry only when it falls in this month: 1234 + 56 =
        // 1290.
        assertEquals(if (lastWeek.month == today.month) "₹1,290" else "₹1,234", stat(EN.thisMonth))
        assertTrue(sees(EN.recent))
        // lastBackup is more than 30 days old and there are entries, so the reminder shows.
        assertTrue(sees(EN.remindTxt))
        tap(EN.bkSave)
        assertTrue(sharedText().contains("\"amt\":1234"))
        // Saving a backup file from home replaces the old lastBackup.
        assertFalse(store.data.lastBackup!!.startsWith("2020"))
    }

    @Test fun findACategoryInEitherLanguage() {
        guest()
        type(0, "rent")
        assertTrue(sees("Rent") && !sees("Milk"))
        // The category's other-language name finds it too.
        type(0, "ಹಾಲು")
        assertTrue(sees("Milk"))
        type(0, "zzz")
        assertTrue(sees(EN.noCat("zzz")))
    }

    @Test fun editAndDeleteAnEntry() {
        guest { entry(today.toString(), "milk", 60.0) }
        tap("✏️ ${EN.edit}")
        tap("🥛 Milk  ▾")
        tap("🥬 Vegetables")
        type(1, "75")
        tap(EN.saveChanges)
        assertTrue(sees("Changed · ₹75 · Vegetables"))
        assertEquals("veg", store.data.entries.single().cat)
        tap("✏️ ${EN.edit}")
        tap(EN.deleteEntry)
        confirm(EN.yes)
        assertTrue(sees(EN.deleted))
        assertTrue(json().getJSONArray("entries").length() == 0)
    }

    @Test fun createOwnCategoryAndItsRefusals() {
        guest()
        tap(EN.createNew)
        tap(EN.create)
        assertTrue(sees(EN.typeName))
        type(1, "milk")
        // A name matching an existing category, here typed as milk, is refused.
        tap(EN.create)
        assertTrue(sees(EN.exists))
        type(1, "Tailor")
        tap("🧵")
        tap("Children")
        tap(EN.create)
        assertTrue(sees(EN.created("Tailor")))
        val c = store.data.cats.last()
        // The new category is appended last and marked custom.
        assertEquals(listOf("Tailor", "🧵", "Children", true), listOf(c.name, c.icon, c.group, c.custom))
    }

    // The value under a stat card's label.
    private fun stat(label: String): String {
        val n = compose.onAllNodesWithText(label, useUnmergedTree = true)[0].fetchSemanticsNode()
        val around = n.parent!!.children
        // Relies on the value node directly following the label under the same parent.
        return around[around.indexOfFirst { it.id == n.id } + 1].config[SemanticsProperties.Text].single().text
    }
}
