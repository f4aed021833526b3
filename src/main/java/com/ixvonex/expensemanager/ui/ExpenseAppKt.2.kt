package com.ixvonex.expensemanager.ui

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ixvonex.expensemanager.Backup
import com.ixvonex.expensemanager.CleanBackup
import com.ixvonex.expensemanager.Drive
import com.ixvonex.expensemanager.GoogleAccount
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// After a sign-in, asks for a Drive token: with local entries it backs up at once, otherwise it
// offers the newest backup found on Drive. When Drive still needs consent, the check is re-run
// once the consent screen returns.
private fun `ExpenseApp$checkDriveAfterSignIn`(
    store: Store,
    scope: CoroutineScope,
    busyDrive: MutableState<Boolean>,
    ctx: Context?,
    consent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    afterConsent: MutableState<Function0<Unit>>,
    driveOffer: MutableState<Pair<CleanBackup, String>>,
    w: Words,
    toast: MutableState<String>,
    toastBad: MutableState<Boolean>,
    toastKey: MutableIntState,
    tick: MutableIntState,
) {
    // Without a stored account nothing runs, and the busy flag is never raised.
    val acc = store.data.account ?: return
    `ExpenseApp$lambda$58`(busyDrive, true)
    scope.launch {
        when (val token = Drive.token(ctx!!, acc.email)) {
            is Drive.Token.NeedsOk -> {
                // This is registered before the consent screen opens so that its result can re-run
                // the whole check with a fresh token request.
                `ExpenseApp$lambda$97`(afterConsent) {
                    `ExpenseApp$checkDriveAfterSignIn`(
                        store, scope, busyDrive, ctx, consent, afterConsent, driveOffer, w, toast, toastBad,
                        toastKey, tick,
                    )
                }
                consent.launch(IntentSenderRequest.Builder(token.intent.intentSender).build())
                // Returning here skips the reset at the end, so the busy flag stays raised while
                // the consent screen is open.
                return@launch
            }
            Drive.Token.Failed -> {
                `ExpenseApp$lambda$58`(busyDrive, false)
                return@launch
            }
            is Drive.Token.Ok -> {
                if (store.data.entries.isNotEmpty()) {
                    `ExpenseApp$backUpNow`(
                        scope, busyDrive, ctx, store, w, consent, toast, toastBad, toastKey, afterConsent, tick,
                        true,
                    )
                    // Local entries take priority, and no Drive backup is offered over them. The
                    // return skips the reset below.
                    return@launch
                }
                // A failed list or download leaves driveOffer unchanged and still falls through to
                // clear the busy flag.
                runCatching {
                    // Only the first listed backup is offered. An empty list offers nothing.
                    val found = Drive.list(token.token).firstOrNull()
                    if (found != null) {
                        `ExpenseApp$lambda$102`(
                            driveOffer,
                            Backup.clean(Drive.download(token.token, found.id)) to found.modified,
                        )
                    }
                }
            }
        }
        `ExpenseApp$lambda$58`(busyDrive, false)
    }
}

fun `ExpenseApp$signIn`(
    scope: CoroutineScope,
    signBusy: MutableState<Boolean>,
    signProblem: MutableState<String?>,
    activity: ComponentActivity,
    w: Words,
    store: Store,
    ctx: Context?,
    tick: MutableIntState,
    busyDrive: MutableState<Boolean>,
    consent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    afterConsent: MutableState<Function0<Unit>>,
    driveOffer: MutableState<Pair<CleanBackup, String>>,
    toast: MutableState<String>,
    toastBad: MutableState<Boolean>,
    toastKey: MutableIntState,
) {
    `ExpenseApp$lambda$61`(signBusy, true)
    // The previous attempt's error is cleared before the new one starts.
    `ExpenseApp$lambda$64`(signProblem, null)
    scope.launch {
        runCatching { GoogleAccount.signIn(activity, w) }
            .onSuccess {
                // The account must be stored first, because the check below reads it from the
                // store and returns early without it.
                store.setAccount(it, false)
                Drive.schedule(ctx!!)
                `ExpenseApp$refresh`(tick)
                // The check starts its own coroutine, so signBusy is cleared without waiting for
                // Drive.
                `ExpenseApp$checkDriveAfterSignIn`(
                    store, scope, busyDrive, ctx, consent, afterConsent, driveOffer, w, toast, toastBad, toastKey,
                    tick,
                )
            }
            .onFailure { `ExpenseApp$lambda$64`(signProblem, it.message) }
        `ExpenseApp$lambda$61`(signBusy, false)
    }
}

private fun `ExpenseApp$lambda$104`(state: MutableState<CleanBackup>): CleanBackup = state.value
