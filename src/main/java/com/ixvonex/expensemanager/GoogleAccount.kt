/*
 * Signs the user in with Google through Credential Manager, turns the returned ID-token credential
 * into an Account of id and name, and clears the stored credential state on sign-out. Failures of
 * the credential request and of the type check reach callers as Problem carrying a Words message.
 */
package com.ixvonex.expensemanager

import android.app.Activity
import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.Credential
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

object GoogleAccount {
    // Google Sign-In server client ID.
    private const val SERVER_CLIENT_ID =
        "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"

    val configured get() = SERVER_CLIENT_ID.isNotBlank()

    class Problem(message: String) : Exception(message)

    // Throws Problem with a localized message the UI can show directly.
    suspend fun signIn(activity: Activity, w: Words): Account {
        // The cancellation and no-credential catches come before the general Exception catch, so
        // each gets its own message instead of the generic failure.
        val cred: Credential = try {
            val option = GetSignInWithGoogleOption.Builder(SERVER_CLIENT_ID).build()
            val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
            // getCredential suspends while the system sign-in sheet is shown, which is why it
            // takes the Activity.
            CredentialManager.create(activity).getCredential(activity, request).credential
        } catch (e: GetCredentialCancellationException) {
            throw Problem(w.signInCancelled)
        } catch (e: NoCredentialException) {
            throw Problem(w.noGoogleAccount)
        } catch (e: Exception) {
            throw Problem(w.signInFailed)
        }
        // The credential is checked by its type string rather than by class.
        if (cred !is CustomCredential || cred.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)
            throw Problem(w.signInFailed)
        val g = GoogleIdTokenCredential.createFrom(cred.data)
        // The name falls back from displayName to givenName, then to an empty string when neither
        // is set.
        return Account(g.id, g.displayName ?: g.givenName ?: "")
    }

    suspend fun signOut(context: Context) {
        try {
            CredentialManager.create(context).clearCredentialState(ClearCredentialStateRequest())
        } catch (e: Throwable) {
            // Clearing the credential state is best-effort; failures are ignored.
        }
    }
}
