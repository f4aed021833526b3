package com.ixvonex.expensemanager.ui

// What the PIN overlay is currently used for.
enum class PinMode {
    UNLOCK,
    SET1,
    SET2,
    VERIFY
}
