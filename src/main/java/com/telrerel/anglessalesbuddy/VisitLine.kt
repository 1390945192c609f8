package com.telrerel.anglessalesbuddy

/**
 * Example: target 10 and new stock 4 give a refill of 6; new stock 12 gives 0.
 */
data class VisitLine(
    val productId: String,
    val previousStock: Int?,
    val newStock: Int,
    val targetStock: Int,
) {
    // Units needed to bring the stock up to the target; never negative.
    val suggestedRefill: Int
        get() = (targetStock - newStock).coerceAtLeast(0)
}
