/*
 * Keeps login state, user profile fields and a language choice in the private SharedPreferences
 * file "force_sms". Each setter opens its own editor and saves with apply(), so the value is
 * visible to getters at once and written to disk in the background. Getters fall back to defaults
 * for unset keys: "" for strings, true for the first-time flag, false for the logged-in flag, and
 * 1 for the language id. logOut puts the session and profile keys back to those defaults.
 */
package com.lormerex.tbeh.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceHelper {
    private SharedPreferences app_prefs;
    private final String isFirstTime ="firsts";
    private final String isLogged ="isUserLogged";
    private final String LanguageID = "lang_id";

    private final String userId = "userId";
    private final String userName = "userName";
    private final String userImage = "userImage";
    private final String userEmail = "userEmail";
    private final String userCity = "userCity";


    /**
     * If getSharedPreferences throws a NullPointerException, for example when context is null,
     * app_prefs stays null and every later getter or setter throws.
     */
    public PreferenceHelper(Context context) {
        try {
            this.app_prefs = context.getSharedPreferences("force_sms", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            Log.e("exception","01232");
        }
    }
    public String getUserId(){
        return app_prefs.getString(userId,"");
    }
    public void setUserId(String mUserId){
        SharedPreferences.Editor prefsEditor = app_prefs.edit();
        prefsEditor.putString(userId,mUserId);
        prefsEditor.apply();
    }
    public String getUserName(){
        return app_prefs.getString(userName,"");
    }
    public void setUserName(String mUserName){
        SharedPreferences.Editor prefsEditor = app_prefs.edit();
        prefsEditor.putString(userName,mUserName);
        prefsEditor.apply();
    }
    public String getUserEmail(){
        return app_prefs.getString(userEmail,"");
    }
    public void setUserEmail(String mUserEmail){
        SharedPreferences.Editor prefsEditor = app_prefs.edit();
        prefsEditor.putString(userEmail,mUserEmail);
        prefsEditor.apply();
    }

    public String getUserImage(){
        return app_prefs.getString(userImage,"");
    }
    public void setUserImage(String mUserImage){
        SharedPreferences.Editor prefsEditor = app_prefs.edit();
        prefsEditor.putString(userImage,mUserImage);
        prefsEditor.apply();
    }

    public String getUserCity(){
        return app_prefs.getString(userCity,"");
    }
    public void setUserCity(String mUserCity){
        SharedPreferences.Editor prefsEditor = app_prefs.edit();
        prefsEditor.putString(userCity,mUserCity);
        prefsEditor.apply();
    }









    public void setLanguageID(int langId){
        SharedPreferences.Editor prefsEditor = app_prefs.edit();
        prefsEditor.putInt(LanguageID,langId);
        prefsEditor.apply();
    }
    public int getLanguageID(){
        // The default is 1, so getAppLanguage gives "ar" until setLanguageID(0) is called.
        return app_prefs.getInt(LanguageID,1);

    }

    public String getAppLanguage(){
        // Only id 0 maps to "en"; any other id, such as 1 or 2, gives "ar".
        if(getLanguageID() == 0){
            return "en";
        }else {
            return "ar";
        }

    }

    public boolean isFirstTime() {
        return app_prefs.getBoolean(isFirstTime, true);
    }

    public void setFirstTime(boolean isFirst) {
        SharedPreferences.Editor prefsEditor = app_prefs.edit();
        prefsEditor.putBoolean(isFirstTime, isFirst);
        prefsEditor.apply();
    }
    public boolean isUserLogged() {
        return app_prefs.getBoolean(isLogged, false);
    }

    public void setUserLogged(boolean logged) {
        SharedPreferences.Editor prefsEditor = app_prefs.edit();
        prefsEditor.putBoolean(isLogged, logged);
        prefsEditor.apply();
    }

    /**
     * Makes seven separate apply() writes. The language id is left as it is, so the language
     * choice survives a logout, and the empty strings match the getters' defaults.
     */
    public void logOut() {
        setUserLogged(false);
        setFirstTime(true);
        setUserName("");
        setUserEmail("");
        setUserImage("");
        setUserCity("");
        setUserId("");

    }
}
