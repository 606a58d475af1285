// Stand-in for the country picker's Utils: finds the app's mipmap of that name, lowercased, else the
// app's plain placeholder flag (mipmap/flag_placeholder).
package com.heetch.countrypicker;

import android.content.Context;

import java.util.Locale;

public class Utils {

    public static int getMipmapResId(Context context, String drawableName) {
        int resId = context.getResources().getIdentifier(drawableName.toLowerCase(Locale.ENGLISH), "mipmap", context.getPackageName());
        if (resId == 0) {
            resId = context.getResources().getIdentifier("flag_placeholder", "mipmap", context.getPackageName());
        }
        return resId;
    }
}
