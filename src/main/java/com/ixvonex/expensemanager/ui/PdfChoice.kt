package com.ixvonex.expensemanager.ui

import java.time.YearMonth

/**
 * Defaults to period "tm" and the month current at construction.
 */
data class PdfChoice(
    val period: String = "tm",
    val month: YearMonth = YearMonth.now(),
    // Optional range bounds; null when not set.
    val from: String? = null,
    val to: String? = null
)
