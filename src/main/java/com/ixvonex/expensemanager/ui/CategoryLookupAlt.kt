package com.ixvonex.expensemanager.ui

import com.ixvonex.expensemanager.Category
import com.ixvonex.expensemanager.Store

/** Looks up a category by key in the store. */
internal class CategoryLookupAlt(private val store: Store) : (String) -> Category {
    /**
     * Resolved at call time, so it reflects the store's current categories.
     */
    override fun invoke(key: String): Category =
        store.cat(key)
}
