package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

// Label of the "yes" button in a confirm dialog: red when the action is dangerous, yellow otherwise.
internal class ConfirmYesLabel(
    private val yes: String,
    private val danger: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(it: RowScope) {
        // Bold sets this label apart from the muted, regular-weight "no" label.
        Text(
            yes,
            color = if (danger) C.red else C.yellow,
            fontWeight = FontWeight.Bold
        )
    }
}
