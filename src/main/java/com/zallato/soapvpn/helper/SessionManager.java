/*
 * Keeps two boolean session flags, logged-in and status, in a private SharedPreferences file named
 * "soapVPN". The setters write through one editor created in the constructor and commit
 * synchronously, so a read that follows sees the new value. The getters return false for a flag
 * that was never set.
 */
package com.zallato.soapvpn.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    // LogCat tag
    private static String TAG = SessionManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    // Shared preferences mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "soapVPN";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private static final String KEY_IS_STATUSIN = "isStatusIn";


    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn) {

        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);

        // commit changes
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setStatus(boolean isStatusIn) {

        editor.putBoolean(KEY_IS_STATUSIN, isStatusIn);

        // commit changes
        editor.commit();

        Log.d(TAG, "Status Active!");
    }

    public boolean isStatusIn(){
        return pref.getBoolean(KEY_IS_STATUSIN, false);
    }
}
