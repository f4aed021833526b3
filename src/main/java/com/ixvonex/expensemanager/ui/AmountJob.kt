package com.ixvonex.expensemanager.ui

import com.ixvonex.expensemanager.Entry

/**
 * A pending amount-entry request for the category [catId]. [editing] is null when adding a
 * new entry, and the entry being edited otherwise.
 */
data class AmountJob(val catId: String, val editing: Entry? = null)
