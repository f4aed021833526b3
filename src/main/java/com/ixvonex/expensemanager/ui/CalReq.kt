package com.ixvonex.expensemanager.ui

// a calendar request: title, confirm label, initial value and the confirm action
internal data class CalReq(val title: String, val ok: String, val value: String?, val onOk: (String) -> Unit)
