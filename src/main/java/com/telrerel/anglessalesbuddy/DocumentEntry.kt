/*
 * Records one document of a DocumentType with its date, reference, file or link, and note.
 */
package com.telrerel.anglessalesbuddy

data class DocumentEntry(
    val id: String = newId("DOC"),
    val type: DocumentType,
    val date: String,
    val reference: String,
    val fileOrLink: String,
    val note: String,
)
