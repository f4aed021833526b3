/*
 * Renders the category settings screen: a button to create a category, a card for the overall
 * budget, and the stored categories grouped by GROUPS, each with its own limit field. The screen
 * reads the Store but never changes it; every edit goes out through the caller's callbacks.
 * SaveableNumber keeps the unsaved text locally and hands back a parsed, non-negative number only
 * when its save button is pressed. Each SaveableNumber is wrapped in key() on the stored value, so
 * a stored change discards the remembered text and starts again from the new value.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.Category
import com.ixvonex.expensemanager.GROUPS
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import com.ixvonex.expensemanager.cname
import kotlin.math.max

@Composable
fun CatsScreen(
    s: Store, w: Words,
    onNewCat: () -> Unit,
    onBudget: (Double) -> Unit,
    onLimit: (Category, Double) -> Unit,
    onToggle: (Category) -> Unit,
    onDelete: (Category) -> Unit,
) {
    Btn(w.createOwn, onNewCat)

    Card {
        H4(w.budgetTitle)
        Sub(w.budgetDesc)
        // Keyed so the field resets when the stored budget changes
        key(s.data.totalBudget) {
            // A budget of zero or less gives an empty initial text, so the placeholder shows
            // instead of a "0".
            SaveableNumber(
                initial = if (s.data.totalBudget > 0) Money.jsNum(s.data.totalBudget) else "",
                placeholder = w.budgetPh, saveLabel = w.save,
                prefix = "₹", onSave = { onBudget(it) },
            )
        }
    }

    Card {
        H4(w.yourCats)
        Sub(w.yourCatsDesc)

        // Walking GROUPS rather than the categories fixes the section order. Only categories whose
        // group appears in GROUPS are listed.
        GROUPS.forEach { g ->
            val inG = s.data.cats.filter { it.group == g }
            // Acts as a continue: a group with no categories gets no title at all.
            if (inG.isEmpty()) return@forEach
            // With no translated name for the group, its raw key is shown.
            GroupTitle(w.groups[g] ?: g)

            inG.forEach { c ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // A hidden category stays in the list but its icon (0.35) and name (0.45) are
                    // dimmed.
                    Text(
                        c.icon, fontSize = 22.sp,
                        modifier = Modifier.alpha(if (c.hidden) 0.35f else 1f),
                    )
                    Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                        // weight with fill = false lets a long name shrink and ellipsize within
                        // two lines, while the "yours" tag stays right after it instead of being
                        // pushed to the far edge.
                        Text(
                            cname(w, c),
                            color = C.ink, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.alpha(if (c.hidden) 0.45f else 1f).weight(1f, fill = false),
                            overflow = TextOverflow.Ellipsis, maxLines = 2,
                        )
                        if (c.custom) {
                            Text(
                                w.yours, color = C.muted, fontSize = 11.sp,
                                modifier = Modifier.padding(start = 6.dp)
                                    .clip(RoundedCornerShape(99.dp)).background(C.card2)
                                    .padding(horizontal = 7.dp, vertical = 2.dp),
                            )
                        }
                    }

                    // Keyed so the field resets when the stored limit changes
                    key(c.id, c.budget) {
                        // The fixed width keeps every limit field in the same column, whatever the
                        // name length.
                        Box(Modifier.width(118.dp)) {
                            SaveableNumber(
                                initial = if (c.budget > 0) Money.jsNum(c.budget) else "",
                                placeholder = w.limitPh, saveLabel = "✓", compact = true,
                                onSave = { onLimit(c, it) },
                            )
                        }
                    }

                    // Custom categories can be deleted. Built-in ones can only be shown or hidden.
                    if (c.custom) {
                        Box(
                            Modifier.clip(RoundedCornerShape(10.dp))
                                .clickable(onClickLabel = "Delete category", role = Role.Button) { onDelete(c) }
                                .padding(8.dp)
                        ) { Text("🗑️", fontSize = 18.sp) }
                    } else {
                        Text(
                            if (c.hidden) w.hidden else w.shown,
                            color = if (c.hidden) C.muted else C.green, fontSize = 12.sp,
                            modifier = Modifier
                                .clip(RoundedCornerShape(99.dp))
                                .border(1.dp, if (c.hidden) C.line else C.green, RoundedCornerShape(99.dp))
                                .clickable(role = Role.Switch) { onToggle(c) }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                        )
                    }
                }
            }
        }
    }
}

/** Numeric input that commits its value only when the save button is pressed. */
@Composable
fun SaveableNumber(
    initial: String, placeholder: String, saveLabel: String,
    prefix: String? = null, compact: Boolean = false,
    onSave: (Double) -> Unit,
) {
    // remember has no key here, so edits survive recomposition. Going back to initial relies on
    // the caller's key() around this call.
    var text by remember { mutableStateOf(initial) }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        if (prefix != null) Text(prefix, color = C.yellow, fontSize = 20.sp, fontWeight = FontWeight.Black)
        Column(Modifier.weight(1f)) {
            Field(
                text,
                { text = it.filter { c -> c.isDigit() || c == '.' } },
                placeholder, numeric = true,
            )
        }
        // The save button appears only while the text differs from initial. After a save it stays
        // until the stored value changes and the caller's key rebuilds this field.
        val changed = text != initial
        if (changed) {
            Box(
                Modifier.clip(RoundedCornerShape(10.dp))
                    .background(C.yellow).clickable(role = Role.Button) { (if (text.isEmpty()) 0.0 else text.toDoubleOrNull())?.let { onSave(max(0.0, it)) } }
                    .padding(horizontal = if (compact) 10.dp else 14.dp, vertical = 10.dp)
            ) { Text(saveLabel, color = C.onYellow, fontWeight = FontWeight.ExtraBold) }
        }
    }
}
