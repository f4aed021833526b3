/*
 * Sorts map entries by their Double value, largest first, by comparing b before a.
 */
package com.ixvonex.expensemanager.ui

import kotlin.comparisons.compareValues

private class ByValueDescending : Comparator<Map.Entry<String, Double>> {
    override fun compare(a: Map.Entry<String, Double>, b: Map.Entry<String, Double>) =
        compareValues(b.value, a.value)
}
