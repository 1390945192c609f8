/*
 * Describes a company user by name, email and company, with id defaulting to newId("USER").
 */
package com.telrerel.anglessalesbuddy

data class CompanyUser(
    val id: String = newId("USER"),
    val name: String,
    val email: String,
    val company: String,
)
