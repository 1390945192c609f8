/*
 * Holds a store's contact details; if no id is passed, one is created with newId("CUST").
 */
package com.telrerel.anglessalesbuddy

data class Store(
    val id: String = newId("CUST"),
    val name: String,
    val managerName: String,
    val phoneNumber: String,
)
