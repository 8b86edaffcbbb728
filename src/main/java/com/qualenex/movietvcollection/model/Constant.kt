/*
 * Holds two shared string names in a companion, so no instance is needed.
 */
package com.qualenex.movietvcollection.model

class Constant {
    companion object {
        val PREF_KEY_USER: String = "PREF_KEY_USER"
        val PREF_NAME = "pref_matte"
    }
}
