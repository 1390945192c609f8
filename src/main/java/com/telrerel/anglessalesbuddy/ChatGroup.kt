/*
 * Records a chat group with its creator's user id and the invited contacts.
 */
package com.telrerel.anglessalesbuddy

data class ChatGroup(
    val id: String = newId("CHAT"),
    val name: String,
    val createdByUserId: String,
    val invitedContacts: List<String>,
)
