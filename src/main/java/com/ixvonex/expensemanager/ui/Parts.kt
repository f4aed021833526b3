/*
 * Shared Compose parts that the screens build on: images, cards with their heading and body text,
 * buttons, chips, text fields, a two-language switch, an avatar, a bottom sheet, a confirm dialog,
 * a toast and spacers. Card passes an optional text colour down through the private LocalCardText,
 * and H4 and Sub read it before their own colour argument. Colours come from C members or from
 * callers. Sheet remembers two interaction sources and a scroll state across recompositions. Toast
 * extends BoxScope, so it can only be called inside a Box, where it aligns itself to the bottom.
 */
package com.ixvonex.expensemanager.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.R

/**
 * Clip and border use the same RoundedCornerShape radius (18 dp by default), so the border follows
 * the clipped corners of the image.
 */
@Composable
fun Logo(size: Dp, radius: Dp = 18.dp) {
    Image(
        painter = painterResource(id = R.drawable.ssta_logo),
        contentDescription = "Brightpath Institute logo",
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(radius))
            .border(2.dp, C.yellowDim, RoundedCornerShape(radius)),
    )
}

/**
 * A null contentDescription marks the image as decorative, so accessibility services skip it.
 */
@Composable
fun GoogleG(size: Dp) {
    Image(
        painter = painterResource(id = R.drawable.google_g),
        contentDescription = null,
        modifier = Modifier.size(size),
    )
}

/**
 * The caller's modifier comes first in the chain, so any size or outer padding it sets sits
 * outside the card's 16 dp rounded background, its border and its 14 dp inner padding. Children
 * are spaced 6 dp apart.
 */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    borderColor: Color = C.line,
    bg: Color = C.card,
    textColor: Color? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // textColor, when given, is the colour of the H4 and Sub texts inside, so they stay readable on bg.
    CompositionLocalProvider(LocalCardText provides textColor) { Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        content = content,
    ) }
}

/**
 * Defaults to null, which means no override. Each Card provides its own value, so a nested Card
 * without textColor sets it back to null for its children, and H4 or Sub outside any Card use
 * their own colour.
 */
private val LocalCardText = compositionLocalOf<Color?> { null }

@Composable
fun H4(t: String, c: Color = C.ink) {
    // The Elvis operator takes the colour provided by Card first, so c only applies when no Card
    // above provides a non-null colour.
    Text(t, color = LocalCardText.current ?: c, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun Sub(t: String, color: Color = C.muted, size: Float = 13f) {
    // Line height is 1.5 times the font size: the default 13 gives 19.5 sp, and a size of 16 gives
    // 24 sp.
    Text(t, color = LocalCardText.current ?: color, fontSize = size.sp, lineHeight = (size * 1.5f).sp)
}

@Composable
fun Lab(t: String) {
    // Lab does not read LocalCardText, so it stays C.muted even inside a Card given a textColor.
    Text(t, color = C.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 8.dp, bottom = 2.dp))
}

/**
 * The minimum height is 44 dp when small and 52 dp otherwise, and full adds fillMaxWidth after the
 * caller's modifier. When disabled, clickable ignores taps, and only the filled style shows it,
 * with its background at half alpha. The outline style keeps its border and text at full colour.
 */
@Composable
fun Btn(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, ghost: Boolean = false, small: Boolean = false, enabled: Boolean = true, color: Color = C.yellow, secondary: Boolean = false, full: Boolean = true) {
    // ghost and secondary are both the outline style.
    val outline = ghost || secondary
    // Clip comes before background and clickable, so the fill and the press ripple stay inside the
    // 12 dp corners. With the default colour C.yellow, the outline border uses C.yellowDim; any
    // other colour borders in itself.
    Box(
        modifier
            .then(if (full) Modifier.fillMaxWidth() else Modifier)
            .heightIn(min = if (small) 44.dp else 52.dp)
            .clip(RoundedCornerShape(12.dp))
            .then(
                if (outline) Modifier.border(1.dp, if (color == C.yellow) C.yellowDim else color, RoundedCornerShape(12.dp))
                else Modifier.background(if (enabled) color else color.copy(alpha = 0.5f))
            )
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Filled buttons always use C.onYellow for the label, whatever colour is passed; outline
        // buttons draw the label in that colour.
        Text(
            text,
            color = if (outline) color else C.onYellow,
            fontSize = if (small) 14.sp else 16.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * on changes only the border, text colour and weight; the background stays C.card2. The 99 dp
 * radius is more than half the 40 dp minimum height, so the ends are fully round. There is no
 * enabled flag, so the chip always takes taps.
 */
@Composable
fun Chip(text: String, on: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier
            .heightIn(min = 40.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(C.card2)
            .border(1.dp, if (on) C.yellow else C.line, RoundedCornerShape(99.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (on) C.yellow else C.ink, fontSize = 13.sp, fontWeight = if (on) FontWeight.Bold else FontWeight.Normal)
    }
}

/**
 * The caller's modifier is applied to the decoration Box, not to BasicTextField, which gets only
 * the focus requester. Width, padding or weight passed by the caller therefore shape the visible
 * box.
 */
@Composable
fun Field(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    numeric: Boolean = false,
    large: Boolean = false,
    singleLine: Boolean = true,
    focusRequester: FocusRequester? = null,
    onDone: (() -> Unit)? = null,
) {
    // The field is controlled: it shows only the value the caller passes back, so onChange must
    // update the state that value is read from, or typing has no effect. The Done IME action is
    // set only when onDone is given; without it the action is Default, and the onDone lambda
    // invokes nothing.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        modifier = if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier,
        textStyle = TextStyle(
            color = C.ink,
            fontSize = if (large) 32.sp else 16.sp,
            fontWeight = if (large) FontWeight.Black else FontWeight.Normal,
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = if (numeric) KeyboardType.Decimal else KeyboardType.Text,
            imeAction = if (onDone != null) ImeAction.Done else ImeAction.Default,
        ),
        keyboardActions = KeyboardActions(onDone = { onDone?.invoke() }),
        singleLine = singleLine,
        cursorBrush = SolidColor(C.yellow),
        decorationBox = { inner ->
            Box(
                modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (large) Color.Transparent else C.card2)
                    .then(if (large) Modifier else Modifier.border(1.dp, C.line, RoundedCornerShape(10.dp)))
                    .padding(horizontal = 12.dp, vertical = if (large) 4.dp else 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder is shown only while value is empty. It is drawn before inner()
                // in the same Box, so the cursor appears over it. In normal mode it is 15 sp
                // against 16 sp for typed text; in large mode both are 32 sp.
                if (value.isEmpty()) {
                    Text(placeholder, color = C.faint, fontSize = if (large) 32.sp else 15.sp, fontWeight = if (large) FontWeight.Black else FontWeight.Normal)
                }
                // Without this call the editable text and cursor are not drawn.
                inner()
            }
        },
    )
}

/**
 * A segment is highlighted when its code equals lang; if lang is neither "kn" nor "en", none is
 * highlighted. Tapping a segment calls onLang with its code even if it is already selected.
 */
@Composable
fun LangSwitch(lang: String, onLang: (String) -> Unit) {
    Row(
        Modifier
            .clip(RoundedCornerShape(99.dp))
            .background(C.card)
            .border(1.dp, C.yellowDim, RoundedCornerShape(99.dp))
            .padding(3.dp),
    ) {
        // List order decides the layout: "kn" is placed first, to the left of "en".
        listOf("kn" to "ಕನ್ನಡ", "en" to "English").forEach { (code, label) ->
            val on = lang == code
            Box(
                Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .background(if (on) C.yellow else Color.Transparent)
                    .clickable(role = Role.RadioButton) { onLang(code) }
                    .padding(horizontal = 14.dp, vertical = 6.dp),
            ) {
                Text(label, color = if (on) C.onYellow else C.muted, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * A fixed 38 dp circle that draws letter as given, with no trimming. onClickLabel gives
 * accessibility services "Account" as the name of the tap action.
 */
@Composable
fun Avatar(letter: String, onClick: () -> Unit) {
    Box(
        Modifier
            .size(38.dp)
            .clip(CircleShape)
            .background(Color(0xFFDD2590))
            .clickable(role = Role.Button, onClickLabel = "Account", onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(letter, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The system back button and taps on the scrim around the sheet both call onClose. The scrim fills
 * its parent, so it only covers other content when drawn after it in a Box.
 */
@Composable
fun Sheet(onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // Back presses are intercepted only while Sheet is in composition.
    BackHandler(onBack = onClose)
    // Remembered so the same source survives recomposition; indication null removes the ripple
    // from the scrim.
    val scrimInteraction = remember { MutableInteractionSource() }
    Box(
        Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(interactionSource = scrimInteraction, indication = null, onClick = onClose),
        contentAlignment = Alignment.TopStart,
    ) {
        val contentInteraction = remember { MutableInteractionSource() }
        // Height is capped at 760 dp, and longer content scrolls. navigationBarsPadding and
        // imePadding come before verticalScroll and the 16 dp padding, so the content is lifted
        // clear of the navigation bar and keyboard and stays scrollable.
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .heightIn(max = 760.dp)
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(C.card)
                .border(2.dp, C.yellowDim, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                // Consume taps on the sheet so they don't reach the scrim and dismiss it
                .clickable(interactionSource = contentInteraction, indication = null, onClick = {})
                .navigationBarsPadding()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}

/**
 * Tapping outside the dialog or pressing back calls onNo, the same as the no button. The dialog
 * stays while it is composed, so onYes and onNo must stop composing it to close it. danger colours
 * the yes label C.red instead of C.green.
 */
@Composable
fun Confirm(text: String, yes: String, no: String, onYes: () -> Unit, onNo: () -> Unit, danger: Boolean = false) {
    AlertDialog(
        onDismissRequest = onNo,
        confirmButton = {
            TextButton(onClick = onYes) {
                Text(yes, color = if (danger) C.red else C.green, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onNo) {
                Text(no, color = C.ink)
            }
        },
        text = { Text(text, color = C.ink, fontSize = 15.sp, lineHeight = 22.sp) },
        containerColor = C.card,
    )
}

/**
 * The toast shows while msg is non-null and fades out when the caller sets it to null; it never
 * hides itself. The 96 dp bottom padding raises it above the bottom of the Box, and bad switches
 * the background to C.red.
 */
@Composable
fun BoxScope.Toast(msg: String?, bad: Boolean) {
    AnimatedVisibility(
        visible = msg != null,
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(start = 16.dp, end = 16.dp, bottom = 96.dp),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        // The Elvis operator gives Text a non-null string for any composition where msg is null.
        Text(
            msg ?: "",
            modifier = Modifier
                .clip(RoundedCornerShape(99.dp))
                .background(if (bad) C.red else C.green)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            color = if (bad) Color(0xFF1A0505) else Color(0xFF06140C),
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * d is in dp: Gap(8) adds an 8 dp vertical space, and HGap below adds horizontal space the same
 * way.
 */
@Composable
fun Gap(d: Int) { Spacer(Modifier.height(d.dp)) }

@Composable
fun HGap(d: Int) { Spacer(Modifier.width(d.dp)) }
