/*
 * Describes one catalogue item by name, category, unit and target stock count.
 */
package com.telrerel.anglessalesbuddy

data class CatalogueProduct(
    val id: String,
    val name: String,
    val category: String,
    val unit: String,
    val targetStock: Int,
)
