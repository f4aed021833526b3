package com.ixvonex.expensemanager.ui

import android.content.Context

import com.ixvonex.expensemanager.Drive
import com.ixvonex.expensemanager.GoogleAccount
import com.ixvonex.expensemanager.Store

/** Signs out, cancels Drive work, clears the stored account and refreshes the screen. */
internal suspend fun signOutAndRefresh(ctx: Context, store: Store, tick: androidx.compose.runtime.MutableIntState) {
    GoogleAccount.signOut(ctx)
    // Drive work is cancelled after sign-out, and the stored account is then cleared before the
    // screen redraws.
    Drive.cancel(ctx)
    store.setAccount(null, false)
    refresh(tick)
}
