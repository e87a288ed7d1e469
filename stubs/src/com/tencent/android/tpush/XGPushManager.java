/*
 * Stand-in for the XG (Tencent) push SDK's XGPushManager (com.tencent.android.tpush, not served by
 * any registry). registerPush answers at once (on the calling thread) with callback.onSuccess(token,
 * 0): a random token made once per install and kept in the SharedPreferences file "xg_push_stub"
 * (key "token"). Tags are kept there too (string set "tags").
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    public static void setTag(Context context, String tag) {
        changeTag(context, tag, true);
    }

    public static void deleteTag(Context context, String tag) {
        changeTag(context, tag, false);
    }

    private static void changeTag(Context context, String tag, boolean add) {
        SharedPreferences prefs = prefs(context);
        Set<String> tags = new HashSet<String>(prefs.getStringSet("tags", new HashSet<String>()));
        if (add) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
        prefs.edit().putStringSet("tags", tags).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push_stub", Context.MODE_PRIVATE);
    }
}
