/*
 * Holds one chat message: its group id, sender name, send time text and body.
 */
package com.telrerel.anglessalesbuddy

data class ChatMessage(
    val id: String = newId("MSG"),
    val groupId: String,
    val senderName: String,
    val sentAt: String,
    val body: String,
)
