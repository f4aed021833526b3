package com.ixvonex.expensemanager

object Csv {
    // Quotes a field when needed. Also defuses spreadsheet formulas: a note
    // like "=HYPERLINK(...)" would otherwise run when opened in a grid.
    private fun q(s: String): String {
        val safe = if (s.isNotEmpty() && s[0] in "=+-@") "'$s" else s
        return if (safe.any { it == '"' || it == ',' || it == '\n' || it == '\r' })
            "\"" + safe.replace("\"", "\"\"") + "\"" else safe
    }

    fun make(rows: List<Entry>, w: Words, cat: (String) -> Category): String {
        val head = listOf("Date", "Category", "Group", "Amount (Rs)", "Paid by", "Note")
        // Rows are ordered by date, then id, so same-day entries always come out in a fixed order
        // whatever order they arrive in.
        val lines = rows.sortedWith(compareBy({ it.date }, { it.id })).map { r ->
            val c = cat(r.cat)
            listOf(r.date, cname(w, c), w.groups[c.group] ?: "",
                Money.jsNum(r.amt), r.mode, r.note).joinToString(",") { q(it) }
        }
        // \uFEFF is the UTF-8 byte order mark
        return "\uFEFF" + (listOf(head.joinToString(",")) + lines).joinToString("\r\n")
    }
}
