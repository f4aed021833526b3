/*
 * Two full-screen gates come before the app's content: a sign-in page and a PIN keypad lock with
 * four dots. Both composables keep no state of their own apart from LockScreen's shake animation.
 * Sign-in progress, errors, the number of digits entered, lockout and visibility flags all come in
 * as parameters, and every tap leaves through a callback, so the caller decides what happens next.
 * LockScreen shakes its dot row whenever the caller bumps shakeKey. Both screens share the private
 * AcademyName heading at the bottom.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.Words

/** The sign-in page. */
@Composable
fun SignInScreen(
    w: Words,
    lang: String, onLang: (String) -> Unit,
    busy: Boolean, error: String?,
    onSignIn: () -> Unit, onGuest: () -> Unit
) {
    // The column scrolls so short or landscape screens can still reach every item. The system-bar
    // padding comes before the scroll and the 28/14 dp padding after it, so the bars stay clear
    // while the inner padding scrolls with the content.
    Column(
        Modifier
            .fillMaxSize()
            .background(C.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 28.dp, vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // CenterEnd pushes the language switch to the trailing edge of its own full-width row.
        // onLang is passed through without change.
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            LangSwitch(lang, onLang)
        }
        Gap(24)
        Logo(140.dp, 26.dp)
        AcademyName(21)
        Text(
            w.appName.uppercase(),
            color = C.muted,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 2.sp,
            textAlign = TextAlign.Center
        )
        // This 2 dp divider fades from transparent at both ends to C.yellow in the middle.
        Box(
            Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Color.Transparent, C.yellow, Color.Transparent)
                    )
                )
        )
        Text(
            w.signInLine,
            color = Color(0xFFC9D4CE),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp
        )
        Gap(4)
        GoogleButton(w.signInBtn, onSignIn, busy)
        // The error text shows only while error is non-null, right under the button. A null error
        // takes no space at all.
        if (error != null) {
            Text(
                error,
                color = C.red,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
        // Clipping comes before clickable so the ripple has rounded corners. The padding after
        // clickable sits inside the tap area, which makes the target 12 dp larger on each side
        // than the text.
        Text(
            w.skipGuest,
            color = C.muted,
            fontSize = 15.sp,
            textDecoration = TextDecoration.Underline,
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(role = Role.Button, onClick = onGuest)
                .padding(12.dp)
        )
        Text(
            w.guestNote,
            color = C.faint,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            lineHeight = 18.sp
        )
        Gap(12)
        // Privacy notice card. Top alignment keeps the lock icon level with the first line when
        // the text wraps.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(C.card)
                .border(1.dp, C.line, RoundedCornerShape(12.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text("🔒", fontSize = 16.sp)
            HGap(10)
            Text(
                w.signInPrivacy,
                color = C.muted,
                fontSize = 12.5.sp,
                lineHeight = 19.sp
            )
        }
    }
}

/** The PIN keypad lock screen. */
@Composable
fun LockScreen(
    w: Words,
    title: String, filledDots: Int, error: String?, locked: Boolean,
    shakeKey: Int, canCancel: Boolean, showForgot: Boolean,
    onKey: (String) -> Unit, onCancel: () -> Unit, onForgot: () -> Unit
) {
    // Sideways shake whenever shakeKey changes to a positive value.
    val shake = remember { Animatable(0f) }
    // The effect restarts on every new shakeKey and cancels a shake that is still running. A key
    // of zero or below does nothing, so the screen does not shake when it first appears.
    LaunchedEffect(shakeKey) {
        if (shakeKey > 0) {
            // Each animateTo suspends until it finishes. This runs the swings one after another:
            // -10, 10, -8 and 8 dp, then back to 0 so the row ends centred.
            for (v in listOf(-10f, 10f, -8f, 8f, 0f)) shake.animateTo(v)
        }
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(C.bg)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Logo(96.dp)
        Gap(10)
        AcademyName(17)
        Gap(18)
        Text(
            title,
            color = C.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // The offset lambda reads shake.value during placement, so the row moves without
        // recomposing. Dot i is filled when i < filledDots. For example, 2 fills the first two
        // dots, 4 or more fills all of them, and 0 or below fills none.
        Row(
            Modifier
                .padding(vertical = 18.dp)
                .offset { IntOffset(shake.value.dp.roundToPx(), 0) },
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            (0 until 4).forEach { i ->
                Box(
                    Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(if (i < filledDots) C.yellow else Color.Transparent)
                        .border(2.dp, C.yellow, CircleShape)
                )
            }
        }
        // When there is no error, a single space and a fixed 22 dp height hold the slot open, so
        // the keypad does not jump when an error appears.
        Text(
            error ?: " ",
            color = C.red,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.height(22.dp)
        )
        Gap(10)
        // The keypad is a 4×3 grid. The bottom corners hold the sentinel keys "cancel" and "del"
        // rather than digits.
        val rows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"),
            listOf("cancel", "0", "del"))
        rows.forEach { row ->
            Row(
                Modifier.padding(vertical = 7.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                row.forEach { k ->
                    val isText = k == "cancel" || k == "del"
                    // Cancel depends only on canCancel. Every other key, including delete, is
                    // turned off while locked is true.
                    val enabled = if (k == "cancel") canCancel else !locked
                    // Digit keys get a circular card with a border, while the two text keys are
                    // bare. The circle clip keeps every ripple round.
                    Box(
                        Modifier
                            .size(76.dp)
                            .clip(CircleShape)
                            .then(
                                if (isText) Modifier
                                else Modifier
                                    .background(C.card)
                                    .border(1.dp, C.line, CircleShape)
                            )
                            .clickable(enabled = enabled, role = Role.Button,
                                onClickLabel = if (k == "del") "Delete" else k,
                                onClick = { if (k == "cancel") onCancel() else onKey(k) }),
                        contentAlignment = Alignment.Center
                    ) {
                        // onClick sends "cancel" to onCancel and every other key, including "del",
                        // to onKey as its string. When canCancel is false the cancel label is
                        // empty, so that slot looks blank and is also disabled.
                        Text(
                            when (k) {
                                "cancel" -> if (canCancel) w.pinCancel else ""
                                "del" -> "⌫"; else -> k
                            },
                            color = when {
                                // Text keys keep the muted colour even when disabled. Only digits
                                // dim to 35% alpha while locked.
                                isText -> C.muted
                                !enabled -> C.ink.copy(alpha = .35f)
                                else -> C.ink
                            },
                            fontSize = if (isText) 16.sp else 28.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
        // The forgot-PIN link appears only when showForgot is true. It uses the same clip, click
        // and padding order as the guest link, which gives it a larger tap area.
        if (showForgot) {
            Text(
                w.pinForgot,
                color = C.muted,
                fontSize = 14.sp,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier
                    .padding(top = 18.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(role = Role.Button, onClick = onForgot)
                    .padding(8.dp)
            )
        }
    }
}

/**
 * Brand heading used by both screens at a size passed in sp: 21 on the sign-in page and 17 on the
 * lock screen.
 */
@Composable
private fun AcademyName(fontSize: Int) {
    Text(
        "MAPLEWOOD LEARNING CENTRE", // brand mark — kept in English in every language
        color = C.yellow,
        fontSize = fontSize.sp,
        fontWeight = FontWeight.Black,
        textAlign = TextAlign.Center
    )
}
