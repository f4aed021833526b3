package com.ixvonex.expensemanager.ui

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import com.ixvonex.expensemanager.Backup
import com.ixvonex.expensemanager.Category
import com.ixvonex.expensemanager.CleanBackup
import com.ixvonex.expensemanager.Days
import com.ixvonex.expensemanager.Entry
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.Share
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import com.ixvonex.expensemanager.cname
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Reads the picked file and only offers it for restore when it parses as a backup.
private fun onBackupPicked(
    w: Words, ctx: Context, say: (String, Boolean) -> Unit,
    setImported: (CleanBackup?) -> Unit, uri: Uri?,
) {
    if (uri == null) return
    // An unreadable file and a file that fails to parse both end up as the same "not a backup"
    // message.
    val parsed = runCatching {
        ctx.contentResolver.openInputStream(uri)!!.use { String(it.readBytes(), Charsets.UTF_8) }
    }.getOrNull()?.let { runCatching { Backup.clean(it) }.getOrNull() }
    if (parsed == null) say(w.notBackup, true) else setImported(parsed)
}

private fun saveBackupFile(
    activity: ComponentActivity, store: Store, day: MutableState<LocalDate>, w: Words,
    say: (String, Boolean) -> Unit, refresh: () -> Unit,
) {
    runCatching {
        Share.text(activity, "expense-backup-${day.value}.json", store.backupJson(), "application/json")
    }.onSuccess {
        // The backup time is recorded only after the share call succeeds.
        store.markFileBackup(Instant.now().toString()); say(w.bkSaved, false); refresh()
    }.onFailure {
        say(w.saveFail, true)
    }
}

private fun savedOn(w: Words, iso: String?): String {
    // A missing or unparseable timestamp shows "?". The instant is turned into a date in the
    // device's time zone.
    val d = iso?.let {
        runCatching {
            Days.long(
                Instant.parse(it).atZone(ZoneId.systemDefault())
                    .toLocalDate().toString(), w
            )
        }.getOrNull()
    }
    return d ?: "?"
}

// The fourth digit submits the PIN.
private fun onPinKey(
    scope: CoroutineScope, pinBuf: MutableState<String>, pinMsg: MutableState<String?>,
    submit: suspend (String) -> Unit, k: String,
) {
    if (k == "del") {
        pinBuf.value = pinBuf.value.dropLast(1)
    } else if (pinBuf.value.length < 4) {
        pinBuf.value = pinBuf.value + k
        pinMsg.value = null
        if (pinBuf.value.length == 4) {
            val typed = pinBuf.value
            // Copy the four digits before launching, so the coroutine submits what was typed even
            // if the buffer changes before it runs.
            scope.launch {
                submit(typed)
            }
        }
    }
}

private fun wipePin(
    store: Store, w: Words, lock: (Boolean) -> Unit, closePad: () -> Unit,
    toast: (String, Boolean) -> Unit,
    refresh: () -> Unit,
) {
    store.eraseForForgottenPin()
    lock(false); closePad()
    toast(w.pinErased, false); refresh()
}

private fun saveEntry(
    w: Words, store: Store, sn: (String, Boolean) -> Unit, set: (AmountJob?) -> Unit, refresh: () -> Unit,
    job: AmountJob, day: MutableState<LocalDate>, catId: String, amt: Double, date: String, mode: String, note: String,
) {
    val cn = cname(w, store.cat(catId))
    runCatching {
        // A non-null editing entry means update; otherwise add a new one.
        job.editing?.let {
            store.update(it, date, catId, amt, mode, note)
            sn(w.updated(Money.rupee(amt), cn), false)
        } ?: run {
            store.add(date, catId, amt, mode, note)
            sn(w.saved(Money.rupee(amt), cn,
                Days.dayWord(date, w, day.value)), false)
        }
    }.onFailure {
        sn(w.saveFail, true)
    }
    set(null)
    refresh()
}

private fun deleteEntry(
    store: Store, e: Entry, w: Words, set: (AmountJob?) -> Unit,
    s: (String, Boolean) -> Unit, ref: () -> Unit,
) {
    store.remove(e); set(null); s(w.deleted, false); ref()
}

private fun addCategory(
    w: Words, store: Store, s: (String, Boolean) -> Unit, setAdding: (Boolean) -> Unit,
    refresh: () -> Unit, name: String, icon: String, group: String,
) {
    if (name.isEmpty()) { s(w.typeName, true); return }
    // The name is matched against existing names ignoring case, and against kn exactly.
    if (store.data.cats.any { it.name.equals(name, ignoreCase = true) || it.kn == name }) { s(w.exists, true); return }
    store.setCats(store.data.cats + Category(
        "c" + System.currentTimeMillis(),
        name, "", icon, group, true,
    ))
    setAdding(false); s(w.created(name), false); refresh()
}

private fun onCalOk(req: CalReq, setCal: (CalReq?) -> Unit, v: String) {
    // Clear the picker before the callback, so a new request the callback opens is not wiped out.
    setCal(null)
    req.onOk(v)
}

private fun restoreBackup(
    store: Store, backup: CleanBackup, w: Words, say: (String, Boolean) -> Unit,
    setImported: (CleanBackup?) -> Unit, refresh: () -> Unit,
) {
    runCatching {
        store.replaceAll(backup)
    }.onSuccess {
        say(w.restored(backup.entries.size), false)
    }.onFailure {
        say(w.saveFail, true)
    }
    // The restore prompt closes whether or not the restore succeeded.
    setImported(null)
    refresh()
}

private fun onAskYes(ask: Ask, setAsk: (Ask?) -> Unit) {
    // Clear the prompt first, so a follow-up prompt set by onYes survives.
    setAsk(null)
    ask.onYes()
}
