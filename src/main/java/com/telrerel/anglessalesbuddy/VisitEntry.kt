/*
 * Records one store visit, linked to its Store by storeId, with one stock line per product; id
 * defaults to newId("VISIT").
 */
package com.telrerel.anglessalesbuddy

data class VisitEntry(
    val id: String = newId("VISIT"),
    val storeId: String,
    val visitDate: String,
    val comment: String,
    val lines: List<VisitLine>,
)
