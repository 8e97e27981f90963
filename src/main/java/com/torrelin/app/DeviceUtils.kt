package com.torrelin.app

import android.content.Context

object DeviceUtils {
    private const val PREF_NAME = "radio_prefs"
    private const val KEY_USER_UID = "user_unique_id"

    fun getUserUID(context: Context): String {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        
        // Controlla se l'UID esiste già
        var uid = prefs.getString(KEY_USER_UID, null)
        
        // Se non esiste, crealo (UUID completo) e salvalo
        if (uid == null) {
            uid = java.util.UUID.randomUUID().toString()
            prefs.edit().putString(KEY_USER_UID, uid).apply()
        }
        
        return uid
    }
}
