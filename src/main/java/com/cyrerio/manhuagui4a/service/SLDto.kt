/*
 * Holds an integer e and a string m as an immutable data class.
 */
package com.cyrerio.manhuagui4a.service

data class SLDto(val e: Int, val m: String)
