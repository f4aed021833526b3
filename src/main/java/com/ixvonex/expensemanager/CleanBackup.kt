/*
 * Bundles entries, categories, a total budget and a nullable saved string together.
 */
package com.ixvonex.expensemanager

data class CleanBackup(
    val entries: List<Entry>,
    val cats: List<Category>,
    val totalBudget: Double,
    val saved: String?
)
