/*
 * Wraps the app's default SharedPreferences so callers can save and read booleans and integer
 * lists by key. A list is stored as a single string, so getIntList can only read back what
 * putIntList wrote.
 */
package app.ralnodor.forwhatsapp.sticker.king.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PreferenceStore {
    private String defaultString = "";
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Integer lists are stored as one string, joined by a separator
    public ArrayList<Integer> getIntList(String name) {
        // An unset key yields the empty default, which TextUtils.split turns into an empty array,
        // so the result is an empty list. A stored 3 and 7 joined by the separator gives [3, 7].
        ArrayList<String> stringList = new ArrayList<>(Arrays.asList(TextUtils.split(prefs.getString(name, defaultString), "‚‗‚")));
        ArrayList<Integer> intList = new ArrayList<>();
        for (String s : stringList) {
            // Each piece must be a decimal integer; anything else makes parseInt throw
            // NumberFormatException.
            intList.add(Integer.parseInt(s));
        }
        return intList;
    }

    public void putBoolean(String name, Boolean newValue) {
        // apply() writes asynchronously, so the method returns before the value reaches disk.
        prefs.edit().putBoolean(name, newValue).apply();
    }

    public void putIntList(String name, ArrayList<Integer> newValue) {
        prefs.edit().putString(name, TextUtils.join("‚‗‚", newValue.toArray(new Integer[newValue.size()]))).apply();
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return prefs.getBoolean(name, defaultValue);
    }
}
