/*
 * Pairs an email with a name as an immutable value type.
 */
package com.ixvonex.expensemanager

data class Account(val email: String, val name: String)
