package com.telrerel.anglessalesbuddy

import java.util.UUID

/** A new unique id that starts with the prefix, e.g. "CUST-…". */
fun newId(prefix: String): String = "$prefix-${UUID.randomUUID()}"
