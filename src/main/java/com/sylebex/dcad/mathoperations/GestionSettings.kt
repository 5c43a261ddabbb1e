/*
 * Keeps a single boolean, "toutesOperations", in the private preferences file "default".
 * isVersionComplete reads it and returns false when it was never set. The two setters write true
 * or false.
 */
package com.sylebex.dcad.mathoperations

import android.content.Context

// préférence "toutesOperations" : affichage de toutes les opérations ou non
class GestionSettings(context: Context) {
    private val PREF_NAME = "default"
    var mContext: Context = context

    // variables générales
    private var PRIVATE_MODE = 0

    fun isVersionComplete(): Boolean {
        return mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE).getBoolean("toutesOperations", false)
    }

    fun setVersionComplete() {
        val editor = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE).edit()
        editor.putBoolean("toutesOperations", true)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isVersionComplete sees the new value right away.
        editor.apply()
    }

    fun setVersionIncomplete() {
        val editor = mContext.getSharedPreferences(PREF_NAME, PRIVATE_MODE).edit()
        editor.putBoolean("toutesOperations", false)
        editor.apply()
    }

}
