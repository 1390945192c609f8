/*
 * Lists document kinds, each with a title string that is plural for all but SalesHistory.
 */
package com.telrerel.anglessalesbuddy

enum class DocumentType(val title: String) {
    SalesHistory("Sales History"),
    Quote("Quotes"),
    Invoice("Invoices"),
    CreditNote("Credit Notes"),
}
