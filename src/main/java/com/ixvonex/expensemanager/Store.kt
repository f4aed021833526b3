/*
 * Keeps the app's whole state in one JSON file, loading it once into an in-memory AppData when the
 * single shared instance is built and rewriting the whole file after each change. Writes go to a
 * temporary file that is then moved over the real one atomically, so an interrupted write leaves
 * the previous file in place. Mutating methods are synchronized on the instance, and most go
 * through changed(), which sets the Drive dirty flag, bumps a volatile counter and saves. A
 * finished Drive backup compares that counter with its starting value, so edits made during an
 * upload keep the data marked dirty. Read-only queries are not synchronized.
 */
package com.ixvonex.expensemanager

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.time.Instant

/** Local data store — data.json in the app's files directory.
 *  Singleton. Mutations save and bump a change counter. */
class Store(dir: File) {

    private val file = File(dir, "data.json")
    private val tmp = File(dir, "data.json.tmp")

    /**
     * Initialised by load() during construction, which works only because file and tmp are
     * declared above and so are already set when load() runs.
     */
    var data: AppData = load()
        private set

    /**
     * Counts mutations in this process only. It is never written to disk and starts at 0 on each
     * launch.
     */
    @Volatile var changes: Long = 0; private set

    // ---------------- persistence ----------------

    private fun load(): AppData {
        // First launch: nothing to read, so only firstUse is stamped.
        if (!file.exists()) return AppData(firstUse = Instant.now().toString())
        // Malformed JSON makes this constructor throw, and the exception escapes load() and the
        // Store constructor.
        val j = JSONObject(file.readText())
        // Missing strings read as "" and are turned back into null by ifEmpty. Any language other
        // than "kn" becomes "en", and an empty category list falls back to DEFAULT_CATS.
        return AppData(
            entries = entriesFrom(j.optJSONArray("entries")).toMutableList(),
            cats = catsFrom(j.optJSONArray("categories")).ifEmpty { DEFAULT_CATS },
            totalBudget = j.optDouble("totalBudget", 0.0),
            lang = if (j.optString("language") == "kn") "kn" else "en",
            lastBackup = j.optString("lastBackup").ifEmpty { null },
            firstUse = j.optString("firstUse").ifEmpty { Instant.now().toString() },
            pinHash = j.optString("pinHash").ifEmpty { null },
            pinSalt = j.optString("pinSalt").ifEmpty { null },
            account = j.optJSONObject("account")?.let {
                Account(it.optString("email"), it.optString("name"))
            },
            guest = j.optBoolean("guest", false),
            driveLast = j.optString("driveLast").ifEmpty { null },
            driveDirty = j.optBoolean("driveDirty", false),
        ).also { it.cats = withCurrentDefaults(it.cats) }
    }

    /**
     * Built-in categories that are not custom get the current default name and kn text but keep
     * their icon, budget and hidden flag. Defaults absent from the list are appended after it. For
     * example, stored [food (not custom), myCat] becomes [food with the current names, myCat, the
     * other defaults].
     */
    private fun withCurrentDefaults(cats: List<Category>): List<Category> {
        val current = cats.map { c ->
            val d = DEFAULT_CATS.find { it.id == c.id } ?: return@map c
            if (c.custom) c else c.copy(name = d.name, kn = d.kn)
        }
        val missingDefaults = DEFAULT_CATS.filter { d -> current.none { it.id == d.id } }
        return current + missingDefaults
    }

    @Synchronized
    fun save() {
        val j = JSONObject().apply {
            put("version", 1)
            put("entries", entriesJson(data.entries))
            put("categories", catsJson(data.cats))
            put("totalBudget", data.totalBudget)
            put("language", data.lang)
            // Null fields are left out, and load() reads a missing key back as null.
            data.lastBackup?.let { put("lastBackup", it) }
            data.firstUse?.let { put("firstUse", it) }
            data.pinHash?.let { put("pinHash", it) }
            data.pinSalt?.let { put("pinSalt", it) }
            data.account?.let {
                put("account", JSONObject().put("email", it.email).put("name", it.name))
            }
            put("guest", data.guest)
            data.driveLast?.let { put("driveLast", it) }
            put("driveDirty", data.driveDirty)
        }
        // tmp sits in the same directory as file, so the move below is a rename on one filesystem
        // rather than a copy.
        tmp.writeText(j.toString())
        java.nio.file.Files.move(
            tmp.toPath(), file.toPath(),
            java.nio.file.StandardCopyOption.REPLACE_EXISTING,
            java.nio.file.StandardCopyOption.ATOMIC_MOVE
        )
    }

    /** Call after every mutation. Marks data dirty for Drive backup and bumps the change counter. */
    @Synchronized
    private fun changed() {
        // Always runs before save(), so the written file already carries driveDirty = true.
        data.driveDirty = true
        changes++
        save()
    }

    /** Records a Drive backup; clears dirty unless data changed since changesAtStart. */
    @Synchronized
    fun markDriveBackup(iso: String, changesAtStart: Long = changes) {
        data.driveLast = iso
        data.lastBackup = iso
        // With the default argument the flag is always cleared. If an upload captured changes = 5
        // and an entry was added meanwhile (changes = 6), the flag stays true so the next backup
        // picks up that edit.
        if (changes == changesAtStart) data.driveDirty = false
        save()
    }

    @Synchronized
    fun markFileBackup(iso: String) { data.lastBackup = iso; save() }

    // ---------------- accessors ----------------

    @Synchronized
    fun setAccount(a: Account?, guest: Boolean) {
        data.account = a; data.guest = guest
        // Signing in with existing local entries: mark them for backup
        if (a != null && data.entries.isNotEmpty()) data.driveDirty = true
        save()
    }
    @Synchronized fun setLang(l: String) { data.lang = l; save() }
    @Synchronized fun setPin(hash: String?, salt: String?) { data.pinHash = hash; data.pinSalt = salt; save() }

    /** Next id is one above the highest existing id. */
    @Synchronized
    fun add(date: String, cat: String, amt: Double, mode: String, note: String): Entry {
        // Ids 1, 2 and 7 give 8, and an empty list gives 1. Removing the highest entry lets its id
        // be handed out again.
        val e = Entry((data.entries.maxOfOrNull { it.id } ?: 0) + 1, date, cat, amt, mode, note, System.currentTimeMillis())
        data.entries.add(e); changed(); return e
    }

    @Synchronized
    fun update(old: Entry, date: String, cat: String, amt: Double, mode: String, note: String): Entry {
        val e = old.copy(date = date, cat = cat, amt = amt, mode = mode, note = note)
        val i = data.entries.indexOfFirst { it.id == old.id }
        // If old.id is no longer present, nothing is replaced, yet changed() still runs and the
        // new copy is returned.
        if (i >= 0) data.entries[i] = e
        changed(); return e
    }

    @Synchronized
    fun remove(e: Entry) { data.entries.removeAll { it.id == e.id }; changed() }

    fun month(key: String): List<Entry> = data.entries.filter { it.m == key }
    fun monthTotal(key: String): Double = month(key).sumOf { it.amt }
    /**
     * Dates are compared as strings with both ends inclusive, so the range is chronological only
     * when every date uses the same sortable fixed-width format.
     */
    fun between(from: String, to: String): Double =
        data.entries.filter { it.date >= from && it.date <= to }.sumOf { it.amt }
    fun catCount(id: String): Int = data.entries.count { it.cat == id }
    fun months(): List<String> = data.entries.map { it.m }.distinct().sorted()
    fun hasEntriesOn(key: String): Set<String> = month(key).map { it.date }.toSet()

    /**
     * An unknown id gets a placeholder that is built on the fly and never stored.
     */
    fun cat(id: String): Category =
        data.cats.find { it.id == id } ?: Category(id, "(deleted)", "", "❔", "")

    @Synchronized fun setCats(cats: List<Category>) { data.cats = cats; changed() }
    @Synchronized fun setBudget(v: Double) { data.totalBudget = v; changed() }

    @Synchronized
    fun replaceAll(b: CleanBackup) {
        data.entries = b.entries.toMutableList()
        data.cats = withCurrentDefaults(b.cats)
        data.totalBudget = b.totalBudget
        changed()
    }

    /** PIN-forgot reset: wipes local data; cloud backup is not touched. */
    @Synchronized
    fun eraseForForgottenPin() {
        // Uses save() rather than changed(), so the counter does not move and the dirty flag ends
        // up false. Account, guest, language, driveLast and firstUse are kept.
        data.entries = mutableListOf(); data.cats = DEFAULT_CATS; data.totalBudget = 0.0
        data.lastBackup = null; data.pinHash = null; data.pinSalt = null; data.driveDirty = false
        save()
    }

    /** Backup payload built from the current data. */
    @Synchronized
    fun backupJson(): String =
        Backup.make(data.entries, data.cats, data.totalBudget, data.lang)

    companion object {
        @Volatile private var INSTANCE: Store? = null
        // Double-checked locking on the volatile INSTANCE. Using the application context keeps the
        // singleton from holding on to an Activity.
        fun get(context: Context): Store = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Store(context.applicationContext.filesDir).also { INSTANCE = it }
        }

        // ---- JSON (de)serialisation ----
        fun entriesJson(list: List<Entry>): JSONArray {
            val a = JSONArray()
            list.forEach {
                a.put(JSONObject()
                    .put("id", it.id).put("date", it.date).put("m", it.m)
                    .put("cat", it.cat).put("amt", it.amt).put("mode", it.mode)
                    .put("note", it.note).put("at", it.at))
            }
            return a
        }
        fun entriesFrom(a: JSONArray?): List<Entry> {
            if (a == null) return emptyList()
            // Array elements that are not objects are skipped. Missing fields default to amount
            // 0.0, mode "Cash" and timestamp 0.
            return (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let { o ->
                Entry(
                    o.optInt("id"), o.optString("date"), o.optString("cat"),
                    o.optDouble("amt", 0.0), o.optString("mode", "Cash"),
                    o.optString("note"), o.optLong("at", 0)
                )
            } }
        }
        fun catsJson(list: List<Category>): JSONArray {
            val a = JSONArray()
            list.forEach {
                a.put(JSONObject()
                    .put("id", it.id).put("name", it.name).put("kn", it.kn)
                    .put("icon", it.icon).put("group", it.group)
                    .put("custom", it.custom).put("hidden", it.hidden).put("budget", it.budget))
            }
            return a
        }
        fun catsFrom(a: JSONArray?): List<Category> {
            if (a == null) return emptyList()
            // A missing icon gets the box emoji and a missing budget 0.0. Missing custom and
            // hidden flags read as false.
            return (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let { o ->
                Category(
                    o.optString("id"), o.optString("name"), o.optString("kn"),
                    o.optString("icon", "📦"), o.optString("group"),
                    o.optBoolean("custom"), o.optBoolean("hidden"), o.optDouble("budget", 0.0)
                )
            } }
        }
    }
}
