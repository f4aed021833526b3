/*
 * Each test calls Store's methods on a temporary folder, with no Android screen involved. It then
 * builds a second Store on the same folder to prove what data.json keeps.
 */
package com.ixvonex.expensemanager

import java.io.File
import java.nio.file.Files
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StoreTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets an empty folder.
     */
    private val dir: File = Files.createTempDirectory("store").toFile()

    @Test fun whatIsSavedLoadsBack() {
        val s = Store(dir)
        s.add("2026-03-02", "milk", 60.0, "UPI", "note")
        s.add("2026-03-03", "rent", 12000.0, "Cash", "")
        s.setAccount(Account("asha@gmail.com", "Asha"), false)
        s.setLang("kn"); s.setPin("hash", "salt"); s.setBudget(45000.0)
        // Recording a file backup sets lastBackup but leaves driveDirty true, as the earlier adds
        // left it.
        s.markFileBackup("2026-03-04T00:00:00Z")
        val t = Store(dir).data
        assertEquals(s.data.entries, t.entries)
        // Ids are given from 1 upward, in the order the entries were added.
        assertEquals(listOf(1, 2), t.entries.map { it.id })
        assertEquals(listOf(Account("asha@gmail.com", "Asha"), "kn", "hash", "salt", 45000.0, "2026-03-04T00:00:00Z", true),
            listOf(t.account, t.lang, t.pinHash, t.pinSalt, t.totalBudget, t.lastBackup, t.driveDirty))
    }

    @Test fun loadTakesTheCurrentDefaultsAndKeepsOwnCategories() {
        // This mimics an older file: milk has an outdated name, an empty kn and a budget of 500,
        // and c1 is the user's own category.
        val cats = JSONArray().put(JSONObject().put("id", "milk").put("name", "Old milk").put("kn", "").put("budget", 500))
            .put(JSONObject().put("id", "c1").put("name", "Tailor").put("custom", true).put("group", "Children"))
        // fr is not offered, and the load falls back to en.
        File(dir, "data.json").writeText(JSONObject().put("categories", cats).put("language", "fr").toString())
        val d = Store(dir).data
        // Saved categories keep their order and budgets, but take their names from the current
        // defaults. Defaults missing from the file are added after them.
        assertEquals(listOf("milk", "c1"), d.cats.take(2).map { it.id })
        assertEquals(listOf("Milk", "ಹಾಲು", 500.0), d.cats[0].let { listOf(it.name, it.kn, it.budget) })
        assertEquals(DEFAULT_CATS.size + 1, d.cats.size)
        assertEquals("en", d.lang)
    }

    @Test fun changesMadeDuringAnUploadKeepTheDriveMark() {
        val s = Store(dir)
        s.add("2026-03-02", "milk", 60.0, "Cash", "")
        // This is the value of changes at the moment an upload copied the data.
        val copied = s.changes
        s.add("2026-03-03", "milk", 30.0, "Cash", "") // arrives while the copy is on the wire
        // Marking with that older snapshot keeps driveDirty, because an add came after it. Marking
        // without a snapshot clears the flag.
        s.markDriveBackup("2026-03-03T10:00:00Z", copied)
        assertTrue(s.data.driveDirty)
        s.markDriveBackup("2026-03-03T11:00:00Z")
        assertFalse(s.data.driveDirty)
        // driveLast is written to disk, not only kept in memory.
        assertEquals("2026-03-03T11:00:00Z", Store(dir).data.driveLast)
    }

    @Test fun eraseForAForgottenPinKeepsAccountLanguageAndFirstUse() {
        val s = Store(dir)
        s.add("2026-03-02", "milk", 60.0, "Cash", "")
        s.setCats(s.data.cats.drop(1)); s.setBudget(100.0); s.setPin("h", "s"); s.setLang("kn")
        s.setAccount(Account("asha@gmail.com", ""), false); s.markFileBackup("2026-03-04T00:00:00Z")
        val firstUse = s.data.firstUse
        // The erase clears entries, categories, budget, file backup time, PIN and the Drive mark.
        // It keeps the account, the language and the first-use time.
        s.eraseForForgottenPin()
        val d = Store(dir).data
        assertTrue(d.entries.isEmpty())
        assertEquals(DEFAULT_CATS, d.cats)
        assertEquals(listOf(0.0, null, null, null, false), listOf(d.totalBudget, d.lastBackup, d.pinHash, d.pinSalt, d.driveDirty))
        assertEquals(listOf("asha@gmail.com", "kn", firstUse), listOf(d.account?.email, d.lang, d.firstUse))
    }

    @Test fun updateAndRemoveFindTheEntryById() {
        val s = Store(dir)
        val a = s.add("2026-03-02", "milk", 60.0, "Cash", "")
        val b = s.add("2026-03-02", "veg", 40.0, "Cash", "")
        s.update(a, "2026-03-01", "fruit", 70.0, "UPI", "x")
        s.remove(b)
        // The updated entry keeps id 1 and its at time, and b is gone.
        assertEquals(listOf(Entry(1, "2026-03-01", "fruit", 70.0, "UPI", "x", a.at)), Store(dir).data.entries)
        // b's id 2 is given out again after b was removed.
        assertEquals(2, s.add("2026-03-02", "milk", 1.0, "Cash", "").id)
        assertNull(Store(dir).data.account)
    }
}
