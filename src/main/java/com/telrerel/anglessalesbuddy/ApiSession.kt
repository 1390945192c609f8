/*
 * Holds a signed-in session: its token, the CompanyUser, and expiry time as text.
 */
package com.telrerel.anglessalesbuddy

data class ApiSession(
    val token: String,
    val user: CompanyUser,
    val expiresAt: String,
)
