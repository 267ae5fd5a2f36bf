/*
 * Keeps the login flag, chosen language, email and number in app-private SharedPreferences. The
 * constructor opens four preference files and one editor for each. Each setter writes one key and
 * commits it at once, and each getter supplies a default when the key is absent.
 */
package com.beltetia.mycards.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Locale;

    public class SessionManager {

    // LogCat tag
    private static String TAG = SessionManager.class.getSimpleName();
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    SharedPreferences prefLanguage;
    SharedPreferences prefEmail;
    SharedPreferences prefNumber;
    // Editor for Shared preferences
    SharedPreferences.Editor editorLanguage;
    SharedPreferences.Editor editorEmail;
    SharedPreferences.Editor editorNumber;
    // Context
    Context _context;

    // Shared preferences mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "StoreLogin";

    private static final String PREF_LANGUAGE = "language";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_NUMBER = "number";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    public SessionManager(Context context) {
        this._context = context;
        // Each value lives in its own preferences file (StoreLogin, language, email, number), and
        // each file holds one key.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        prefLanguage=_context.getSharedPreferences(PREF_LANGUAGE, PRIVATE_MODE);
        prefEmail=_context.getSharedPreferences(PREF_EMAIL, PRIVATE_MODE);
        prefNumber=_context.getSharedPreferences(PREF_NUMBER, PRIVATE_MODE);
        // Editors are created once and reused; each setter calls commit, which writes to disk
        // synchronously.
        editor = pref.edit();
        editorLanguage=prefLanguage.edit();
        editorEmail=prefEmail.edit();
        editorNumber=prefNumber.edit();
    }

    public void setLogin(boolean isLoggedIn) {

        // The stored flag stays set until setLogin is called again, and isLoggedIn returns false
        // if it was never stored.
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);

        // commit changes
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public void setLanguage(String language) {
        editorLanguage.putString(PREF_LANGUAGE, language);
        editorLanguage.commit();
    }
    public String getLanguage(){
        // When no language has been saved, falls back to the device's current default language
        // code.
        return prefLanguage.getString(PREF_LANGUAGE,Locale.getDefault().getLanguage());
    }

    public void setEmail(String email){
        editorEmail.putString(PREF_EMAIL, email);
        editorEmail.commit();
    }

    public String getEmail(){
        // Returns an empty string when no email has been saved.
        return prefEmail.getString(PREF_EMAIL,"");
    }


    public void setNumber(String number){
        editorNumber.putString(PREF_NUMBER, number);
        editorNumber.commit();
    }

    public String getNumber(){
        // Returns an empty string when no number has been saved.
        return prefNumber.getString(PREF_NUMBER,"");
    }

}
