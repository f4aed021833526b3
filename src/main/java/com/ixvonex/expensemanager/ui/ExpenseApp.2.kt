package com.ixvonex.expensemanager.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.R
import com.ixvonex.expensemanager.Words

// Main screen: header, the scrollable body with its content slot, and the bottom tab bar.
@Composable
private fun MainScreens(
    words: Words,
    lang: String,
    onLang: (String) -> Unit,
    avatar: String?,
    tab: Int,
    onTab: (Int) -> Unit,
    onShare: () -> Unit,
    content: @Composable () -> Unit
) {
    // On any tab but the first, Back returns to tab 0 instead of exiting the app.
    BackHandler(enabled = tab != 0) { onTab(0) }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // weight(1f) gives the body all height left over by the tab bar, so only the body scrolls
        // and the bar stays pinned at the bottom. Padding comes after verticalScroll, so it
        // scrolls with the content.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Logo(56.dp, radius = 12.dp)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(
                        "BLUE HARBOR INSTITUTE",
                        color = C.yellow,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Black,
                        lineHeight = 18.sp
                    )
                    Text(
                        words.appName.uppercase(),
                        color = C.muted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.2.sp
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With a 99.dp radius the pill ends are always fully round. Clipping before
                // clickable keeps the ripple inside the pill.
                Text(
                    "📤 ${words.shareApp}",
                    Modifier
                        .clip(RoundedCornerShape(99.dp))
                        .border(1.dp, C.yellowDim, RoundedCornerShape(99.dp))
                        .clickable(role = Role.Button, onClick = onShare)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = C.yellow,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // This flexible spacer pushes the avatar and language switch to the right edge.
                Box(Modifier.weight(1f))
                // The avatar appears only when one is given, and tapping it opens tab 3.
                if (avatar != null) Avatar(avatar) { onTab(3) }
                LangSwitch(lang, onLang)
            }
            content()
        }
        // The background is applied before navigationBarsPadding, so the bar's colour also fills
        // the area behind the system navigation bar.
        Row(
            Modifier
                .fillMaxWidth()
                .background(C.nav)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The order of the entries sets the tabs' left-to-right order. The indices 0 to 3 must
            // match the tab 0 used by BackHandler and the onTab(3) from the avatar.
            listOf(
                Triple(R.drawable.nav_home, words.navAdd, 0),
                Triple(R.drawable.nav_month, words.navMonth, 1),
                Triple(R.drawable.nav_cats, words.navCats, 2),
                Triple(R.drawable.nav_backup, words.navBackup, 3)
            ).forEach { (icon, label, index) ->
                val selected = tab == index
                // Each tab gets an equal quarter of the width. Padding comes after clickable, so
                // the padded area is part of the touch target.
                Column(
                    Modifier.weight(1f)
                        .clickable(role = Role.Tab) { onTab(index) }
                        .padding(top = 8.dp, bottom = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Capsule behind the icon, tinted when selected.
                    Box(
                        Modifier
                            .size(60.dp, 30.dp)
                            .clip(RoundedCornerShape(15.dp))
                            .background(if (selected) C.yellowTint else C.nav),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon has no content description because the label below already
                        // names the tab.
                        Icon(
                            painter = painterResource(icon),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = if (selected) C.yellow else C.muted
                        )
                    }
                    Text(label, color = if (selected) C.ink else C.muted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
