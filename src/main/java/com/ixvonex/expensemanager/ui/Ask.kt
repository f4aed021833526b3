package com.ixvonex.expensemanager.ui

/** A request to confirm an action with a yes/no choice; [onYes] runs when confirmed. */
internal data class Ask(
    val text: String,
    val yes: String,
    val no: String,
    val danger: Boolean = false,   // marks the confirmed action as destructive
    val onYes: () -> Unit,
)
