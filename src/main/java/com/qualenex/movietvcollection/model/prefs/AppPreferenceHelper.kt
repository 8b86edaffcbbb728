package com.qualenex.movietvcollection.model.prefs

import android.content.Context
import com.qualenex.movietvcollection.model.Constant

/**
 * Keeps the local user's id in the shared preferences named prefName.
 */
class AppPreferenceHelper(context: Context, prefName: String) {
    private val preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun getUserId(): String? = preferences.getString(Constant.PREF_KEY_USER, null)

    fun setUserId(id: String?) {
        preferences.edit().putString(Constant.PREF_KEY_USER, id).apply()
    }
}
