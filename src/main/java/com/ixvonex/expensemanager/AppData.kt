package com.ixvonex.expensemanager

/** AppData — the full persisted state. */
class AppData(
    var entries: MutableList<Entry> = mutableListOf(),
    var cats: List<Category> = DEFAULT_CATS,
    var totalBudget: Double = 0.0,
    var lang: String = "en",
    var lastBackup: String? = null,
    var firstUse: String? = null,
    var pinHash: String? = null,
    var pinSalt: String? = null,
    var account: Account? = null,
    var guest: Boolean = false,
    var driveLast: String? = null,
    var driveDirty: Boolean = false,
)
