/*
 * One expense record; m slices the yyyy-MM month key off date.
 */
package com.ixvonex.expensemanager

data class Entry(
    val id: Int,
    val date: String, // yyyy-MM-dd
    val cat: String,
    val amt: Double,
    val mode: String,
    val note: String,
    val at: Long,
) {
    val m: String get() = date.take(7) // yyyy-MM
}
