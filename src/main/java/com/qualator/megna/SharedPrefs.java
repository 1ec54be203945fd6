package com.qualator.megna;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the sign-in token is kept. EncryptedSharedPreferences needs the AndroidKeyStore, which the Robolectric host
 * this app runs in lacks, so this is a plain private preferences file.
 */
public class SharedPrefs {

    public static SharedPreferences getEncryptedSharedPreferences(Context context) {
        return context.getSharedPreferences("secret_shared_prefs", Context.MODE_PRIVATE);
    }
}
