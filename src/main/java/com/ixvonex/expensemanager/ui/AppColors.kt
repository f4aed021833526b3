package com.ixvonex.expensemanager.ui

import androidx.compose.ui.graphics.Color

/**
 * Each value is ARGB with full 0xFF alpha, so every colour is opaque.
 */
object C {
    val Bg = Color(0xFF0B0F0D)
    val Card = Color(0xFF141B17)
    val Card2 = Color(0xFF1A231E)
    val Line = Color(0xFF25302A)
    val Ink = Color(0xFFEEF3F0)
    val Muted = Color(0xFF8FA098)
    val Faint = Color(0xFF5D6B64)
    val Yellow = Color(0xFFF7C948)
    val YellowDim = Color(0xFFA98A2F)
    val YellowTint = Color(0xFF3B3314)
    /**
     * Same value as Bg, so text on yellow matches the background.
     */
    val OnYellow = Color(0xFF0B0F0D)
    val Green = Color(0xFF4CC38A)
    val Red = Color(0xFFFF6B6B)
    val Nav = Color(0xFF0E1411)
    val Remind = Color(0xFF2A2410)
}
