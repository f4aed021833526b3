/*
 * Shows a month's spending total in rupees, how it compares with the previous amount and, when the
 * store holds a positive total budget, a capped bar and the amount left or over.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words

@Composable
internal fun ColumnScope.MonthScreenCardContent(
    words: Words,
    monthName: String,
    year: Int,
    total: Double,
    previous: Double,
    store: Store
) {
    Sub(words.spentIn(monthName, year))
    Text(Money.rupee(total), color = C.yellow, fontSize = 30.sp, fontWeight = FontWeight.Black)
    // A previous amount of zero or less gives no comparison; equal totals take the less branch
    // with a zero difference.
    Sub(if (previous > 0) {
        if (total <= previous) words.less(Money.rupee(previous - total))
        else words.more(Money.rupee(total - previous))
    } else words.noCompare)
    val b = store.data.totalBudget
    if (b > 0) {
        val pct = total / b * 100
        // Passes pct capped at 100 plus an over-budget flag, e.g. 1500 spent of 1000 gives 100.0
        // and true.
        Bar(minOf(pct, 100.0), pct > 100, 10)
        Text(
            buildAnnotatedString {
                append("${words.budget} ${Money.rupee(b)} · ")
                // Exactly 100 percent still takes the left branch, showing a zero remainder.
                withStyle(SpanStyle(
                    color = if (pct <= 100) C.green else C.red,
                    fontWeight = FontWeight.Bold
                )) {
                    append(if (pct <= 100) words.left(Money.rupee(b - total))
                    else words.over(Money.rupee(total - b)))
                }
            },
            color = C.muted, fontSize = 13.sp
        )
    }
}
