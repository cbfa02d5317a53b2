/*
 * Saves and reads three boolean options in the preferences file "Option". Save commits all three
 * at once, and Read returns a new OptionInfo. When a key is missing, Read uses the same values
 * OptionInfo starts with: IsAuto true, IsAudio false and isMainEcode false.
 */
package com.ElreLix.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class Option {
    public static void Save(OptionInfo info, Context context) {
        SharedPreferences pref = context.getSharedPreferences("Option", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsAuto", info.IsAuto);
        editor.putBoolean("IsAudio", info.IsAudio);
        editor.putBoolean("isMainEcode", info.isMainEcode);
        editor.commit();
    }

    public static OptionInfo Read(Context context) {
        OptionInfo info = new OptionInfo();
        SharedPreferences pref = context.getSharedPreferences("Option", 0);
        info.IsAuto = pref.getBoolean("IsAuto", true);//默认为true
        info.IsAudio = pref.getBoolean("IsAudio", false);
        info.isMainEcode = pref.getBoolean("isMainEcode", false);
        return info;
    }
}
