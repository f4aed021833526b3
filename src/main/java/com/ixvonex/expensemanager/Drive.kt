package com.ixvonex.expensemanager

import android.app.PendingIntent
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.common.api.Scope
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Backup copies of the expenses, written into the hidden appDataFolder on
 * the user's own Google Drive. The scope only reaches app data, not any
 * other file on the account.
 */
object Drive {

    private const val SCOPE = "https://www.googleapis.com/auth/drive.appdata"
    private const val NAME = "expense-backup.json"
    private const val KEEP = 3

    /** Address of the Drive server; a test device points it at its own. */
    var server = "https://www.googleapis.com"

    /** Outcome of asking for Drive access; any error becomes [Failed]. */
    sealed class Token {
        data class Ok(val token: String) : Token()

        /** Drive needs the consent screen. */
        data class NeedsOk(val intent: PendingIntent) : Token()

        object Failed : Token()
    }

    /** A token if access is already granted, otherwise the consent intent
     *  when one is offered. */
    suspend fun token(context: Context, email: String): Token = try {
        val request = AuthorizationRequest.builder()
            .setRequestedScopes(listOf(Scope(SCOPE)))
            .setAccount(android.accounts.Account(email, "com.google"))
            .build()
        val result = Identity.getAuthorizationClient(context).authorize(request).await()
        when {
            // A needed consent screen takes priority over any token in the same result.
            result.hasResolution() && result.pendingIntent != null ->
                Token.NeedsOk(result.pendingIntent!!)
            result.accessToken != null -> Token.Ok(result.accessToken!!)
            else -> Token.Failed
        }
    } catch (e: Throwable) {
        Token.Failed
    }

    /** Upload a fresh copy and thin out the old ones. Throws on HTTP failure.
     *  Does not touch the store's backup dates: that is the caller's business. */
    suspend fun upload(token: String, json: String) = withContext(Dispatchers.IO) {
        val boundary = "ssta" + System.nanoTime()
        val metadata = JSONObject().put("name", NAME).put("parents", JSONArray(listOf("appDataFolder")))
        val body = buildString {
            // Drive expects the metadata part before the media part; the boundary carries nanoTime
            // to make a clash with the JSON text unlikely.
            append("--$boundary\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n")
            append(metadata).append("\r\n")
            append("--$boundary\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n")
            append(json).append("\r\n")
            append("--$boundary--\r\n")
        }.toByteArray()
        val conn = (URL("$server/upload/drive/v3/files?uploadType=multipart&fields=id")
            .openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 20_000
            readTimeout = 60_000
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Content-Type", "multipart/related; boundary=$boundary")
        }
        conn.outputStream.use { it.write(body) }
        val code = conn.responseCode
        if (code !in 200..299) { conn.disconnect(); throw IllegalStateException("Drive upload $code") }
        conn.inputStream.close()
        // Keep only the newest few copies; the list comes back newest first.
        list(token).drop(KEEP).forEach { old ->
            try {
                val del = (URL("$server/drive/v3/files/${old.id}")
                    .openConnection() as HttpURLConnection).apply {
                    requestMethod = "DELETE"
                    setRequestProperty("Authorization", "Bearer $token")
                }
                // Reading the response code is what actually sends the DELETE; the code itself is
                // ignored.
                del.responseCode
                del.disconnect()
            } catch (_: Throwable) { /* a file we couldn't delete is not an error */ }
        }
    }

    data class Found(val id: String, val modified: String)

    suspend fun list(token: String): List<Found> = withContext(Dispatchers.IO) {
        val q = "name='$NAME' and trashed=false"
        val url = "$server/drive/v3/files?spaces=appDataFolder" +
            "&q=${URLEncoder.encode(q, "UTF-8")}" +
            "&orderBy=modifiedTime%20desc&pageSize=20&fields=files(id,modifiedTime)"
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.connectTimeout = 20_000
        conn.readTimeout = 30_000
        if (conn.responseCode !in 200..299) throw IllegalStateException("Drive list ${conn.responseCode}")
        /**
         * A response without a "files" array counts as no backups.
         */
        val files = JSONObject(conn.inputStream.bufferedReader().use { it.readText() }).optJSONArray("files")
            ?: return@withContext emptyList()
        (0 until files.length()).map {
            val f = files.getJSONObject(it)
            // A missing modifiedTime becomes an empty string rather than an error.
            Found(f.getString("id"), f.optString("modifiedTime"))
        }
    }

    suspend fun download(token: String, id: String): String = withContext(Dispatchers.IO) {
        val conn = URL("$server/drive/v3/files/$id?alt=media")
            .openConnection() as HttpURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        conn.connectTimeout = 20_000
        conn.readTimeout = 60_000
        if (conn.responseCode !in 200..299) throw IllegalStateException("Drive download ${conn.responseCode}")
        // The body is returned as the raw backup text.
        conn.inputStream.bufferedReader().use { it.readText() }
    }

    /** Authorizes, uploads the store's backup and records it. Returns without
     *  uploading when there is no account, no token, or no entries. */
    suspend fun backUp(context: Context, store: Store): Token {
        val email = store.data.account?.email ?: return Token.Failed
        val got = token(context, email)
        // NeedsOk and Failed go back to the caller unchanged; an Ok with no entries returns
        // without uploading.
        if (got !is Token.Ok || store.data.entries.isEmpty()) return got
        // Stamp the version we *copied*, not the one we finished arriving: two
        // entries can land while the upload is on the wire.
        val copied = store.changes
        val done = runCatching { upload(got.token, store.backupJson()) }
        // A failed upload reports Failed even though the token was fine, and leaves the backup
        // marks untouched.
        if (done.isFailure) return Token.Failed
        store.markDriveBackup(Instant.now().toString(), copied)
        return got
    }

    /** Every 24 hours on a connected network, first run around 2am. */
    fun schedule(context: Context) {
        val request = PeriodicWorkRequest.Builder(NightlyBackup::class.java, 24, TimeUnit.HOURS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .setInitialDelay(hoursUntil2am(), TimeUnit.HOURS)
            .build()
        // KEEP leaves an already queued "drive-backup" untouched, so calling this again does not
        // restart the 2am delay.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "drive-backup", ExistingPeriodicWorkPolicy.KEEP, request
        )
    }

    /**
     * Must use the same unique name as schedule() or nothing is cancelled.
     */
    fun cancel(context: Context): Operation = WorkManager.getInstance(context).cancelUniqueWork("drive-backup")

    /**
     * Hour-only arithmetic, minutes ignored: at 23:xx (26-23)%24 = 3 hours; at 01:xx it is 1; at
     * 02:xx it is 0, raised to 1 so the first run is never immediate.
     */
    private fun hoursUntil2am(): Long =
        ((26 - LocalTime.now().hour).toLong() % 24).coerceAtLeast(1L)
}
