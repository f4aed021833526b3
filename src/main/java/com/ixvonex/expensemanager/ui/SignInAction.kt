/*
 * Bundles everything the sign-in flow needs into a no-argument function object, so a button can
 * start it with one call. Each constructor value goes straight to signIn, and the class adds no
 * logic of its own. The busy and problem flags, the consent follow-up slot, the pending Drive
 * offer and the toast fields are MutableState holders that signIn can write and the screen can
 * read.
 */
package com.ixvonex.expensemanager.ui

import android.content.Context

import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.IntentSenderRequest

import com.ixvonex.expensemanager.CleanBackup
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words

/** Starts the Google sign-in with the screen's state. */
internal class SignInAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val signBusy: androidx.compose.runtime.MutableState<Boolean>,
    private val signProblem: androidx.compose.runtime.MutableState<String?>,
    private val activity: ComponentActivity,
    private val w: Words,
    private val store: Store,
    private val ctx: Context,
    private val tick: androidx.compose.runtime.MutableIntState,
    private val busyDrive: androidx.compose.runtime.MutableState<Boolean>,
    private val consent: ManagedActivityResultLauncher<IntentSenderRequest, androidx.activity.result.ActivityResult>,
    private val afterConsent: androidx.compose.runtime.MutableState<(() -> Unit)?>,
    private val driveOffer: androidx.compose.runtime.MutableState<Pair<CleanBackup, String>?>,
    private val toast: androidx.compose.runtime.MutableState<String?>,
    private val toastBad: androidx.compose.runtime.MutableState<Boolean>,
    private val toastKey: androidx.compose.runtime.MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional. Several of them share the same MutableState type, so if this
        // list and signIn's parameters fall out of order, it can still compile but wire the wrong
        // state.
        signIn(scope, signBusy, signProblem, activity, w, store, ctx, tick, busyDrive, consent, afterConsent, driveOffer, toast, toastBad, toastKey)
    }
}
