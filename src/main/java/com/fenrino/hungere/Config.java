/*
 * Static helpers. All settings go through one private preferences file named by PREFS_NAME, so a
 * key written by one screen is read by any other. For example, isVerified is saved by sign-in or
 * the code check and read by the launcher.
 */
package com.fenrino.hungere;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;

/**
 * Static helpers that every screen calls: the network check and its alert, the app's settings
 * and the snackbar messages.
 */
public class Config {
    /**
     * Also used by tests to clear the whole file.
     */
    static final String PREFS_NAME = "HungerEPrefs";

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // No active network gives null info, which counts as offline.
            return info != null && info.isConnected();
        }
        return false;
    }

    public static void showAlertForInternet(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.connect_to_internet)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Returns the stored text, or null when the key is unset.
     */
    public static String getSharedPreferences(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Stores the value; a null value removes the key.
     */
    public static void saveSharedPreferences(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, value);
        // apply writes to disk asynchronously but updates the in-memory values at once, so a get
        // right after a save sees the new value.
        editor.apply();
    }

    public static void showSnackBar(Activity activity, String message) {
        // Anchored to the activity's content root, which every activity has, so no layout needs
        // its own anchor view.
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
