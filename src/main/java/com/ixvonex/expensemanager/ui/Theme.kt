/*
 * Applies a Material 3 dark colour scheme built from the palette object C around the given
 * content, so Material components take their colours by role from these values.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

// Dark theme carrying the app's fixed palette from C.
@Composable
fun ExpenseTheme(content: @Composable () -> Unit) {
    // Roles not set here keep the defaults of darkColorScheme.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = C.yellow,
            onPrimary = C.onYellow,
            background = C.bg,
            onBackground = C.ink,
            surface = C.card,
            onSurface = C.ink,
            surfaceVariant = C.card2,
            onSurfaceVariant = C.muted,
            error = C.red,
            outline = C.line
        ),
        content = content
    )
}
