/*
 * UI tests of the Month and Categories tabs. They cover the month total compared with last month
 * and with the budget, category and day filters, and stepping back a month. They also cover saving
 * the budget and a limit, hiding a category, and deleting custom categories only when no entry
 * uses them.
 */
package com.ixvonex.expensemanager

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The Month tab and the Categories tab. */
class MonthAndCatsJobsTest : Phone() {
    private val today = LocalDate.now()
    private val monthName = EN.months[today.monthValue - 1]
    /**
     * The first day of the previous month.
     */
    private val prev = today.withDayOfMonth(1).minusMonths(1)

    @Test fun monthViewSummaryBreakdownAndFilters() {
        guest {
            entry(today.withDayOfMonth(1).toString(), "milk", 300.0)
            entry(today.withDayOfMonth(1).toString(), "rent", 700.0)
            entry(prev.toString(), "rent", 400.0)
            setBudget(800.0)
        }
        tab(EN.navMonth)
        assertTrue(sees(EN.spentIn(monthName, today.year)))
        // This month is 300 + 700 = 1000 against last month's 400, so 600 more, and 200 over the
        // budget of 800.
        assertTrue(sees(EN.more("₹600")))
        assertTrue(sees(EN.over("₹200")))
        tap("Milk")
        assertTrue(sees(EN.only("Milk", "₹300")))
        tap(EN.showAll)
        assertFalse(sees(EN.only("Milk", "₹300")))
        tap(EN.chooseDay)
        tap("1", substring = false)
        tap(EN.calShow)
        assertTrue(sees(EN.dayOnly(Days.dayWord(today.withDayOfMonth(1).toString(), EN), "₹1,000")))
        tap("◀")
        assertTrue(sees("${EN.months[prev.monthValue - 1]} ${prev.year}"))
        // After stepping back, the month before has no entries, so there is nothing to compare.
        assertTrue(sees(EN.noCompare))
    }

    @Test fun budgetAndCategoryLimitAreSaved() {
        guest()
        tab(EN.navCats)
        type(0, "45000")
        tap(EN.save, substring = false)
        assertTrue(sees(EN.budgetSaved))
        assertEquals(45000.0, json().getDouble("totalBudget"), 0.0)
        type(1, "2500") // the first category's limit: Groceries
        tap("✓")
        assertTrue(sees(EN.limitSaved))
        assertEquals(2500.0, json().getJSONArray("categories").getJSONObject(0).getDouble("budget"), 0.0)
    }

    @Test fun hiddenCategoryLeavesHomeAndCustomOnesAreDeletedUnlessUsed() {
        guest {
            setCats(data.cats + Category("c1", "Tailor", "", "🧵", "Children", custom = true)
                + Category("c2", "Gym", "", "🏋️", "Health", custom = true))
            entry(today.toString(), "c2", 10.0)
        }
        tab(EN.navCats)
        tap(EN.shown, substring = false) // the first built-in: Groceries
        assertTrue(store.data.cats.first { it.id == "groc" }.hidden)
        tab(EN.navAdd)
        assertFalse(sees("Groceries"))
        tab(EN.navCats)
        // Gym is used by one entry, so an error with the count shows and no question is asked.
        tap("🗑️", index = 1) // Gym, in use
        assertTrue(sees(EN.usedIn(1)))
        tap("🗑️") // Tailor
        confirm(EN.yes)
        // Only the unused Tailor is deleted after confirming.
        assertTrue(store.data.cats.none { it.id == "c1" } && store.data.cats.any { it.id == "c2" })
    }
}
