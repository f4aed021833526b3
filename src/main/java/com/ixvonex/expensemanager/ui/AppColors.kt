/*
 * Holds the app's fixed color palette as Compose Color values in one object, so every screen reads
 * its shared background, card, text, accent and status colors by name from C.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.ui.graphics.Color

object C {
    val bg = Color(0xFF0B0F0D)
    val card = Color(0xFF141B17)
    val card2 = Color(0xFF1A231E)
    val line = Color(0xFF25302A)
    val ink = Color(0xFFEEF3F0)
    val muted = Color(0xFF8FA098)
    val faint = Color(0xFF5D6B64)
    val yellow = Color(0xFFF7C948)
    val yellowDim = Color(0xFFA98A2F)
    val yellowTint = Color(0xFF3B3314)
    /**
     * Same value as bg, so text on yellow matches the background.
     */
    val onYellow = Color(0xFF0B0F0D)
    val green = Color(0xFF4CC38A)
    val red = Color(0xFFFF6B6B)
    val nav = Color(0xFF0E1411)
    val remind = Color(0xFF2A2410)
}
