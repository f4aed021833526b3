/*
 * Draws the "no" button label of a confirm dialog as plain text in the muted palette colour,
 * ignoring the row scope.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ConfirmNoLabel(
    private val no: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(it: RowScope) {
        Text(
            no,
            color = C.muted
        )
    }
}
