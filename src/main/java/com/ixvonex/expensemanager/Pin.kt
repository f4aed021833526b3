package com.ixvonex.expensemanager

import java.security.MessageDigest
import java.security.SecureRandom

/** The app lock's PIN is stored as sha(salt + PIN) with a fresh random salt. */
object Pin {
    fun newSalt(): String = hex(ByteArray(16).also { SecureRandom().nextBytes(it) })

    fun sha(s: String): String = hex(MessageDigest.getInstance("SHA-256").digest(s.toByteArray()))

    fun matches(entered: String, salt: String?, hash: String?): Boolean =
        salt != null && hash != null && sha(salt + entered) == hash

    private fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
}
