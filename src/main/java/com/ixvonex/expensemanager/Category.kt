/*
 * Immutable category record whose custom, hidden and budget default to false, false and 0.0.
 */
package com.ixvonex.expensemanager

data class Category(
    val id:String,
    val name:String,
    val kn:String,
    val icon:String,
    val group:String,
    val custom:Boolean = false,
    val hidden:Boolean = false,
    val budget:Double = 0.0
)
