/*
 * Returns a per-device market id, preferring the value kept in system settings. If that is missing
 * and system settings are writable (or the API level is below 23), a new random id is generated
 * and stored there. Otherwise an MD5-based id is cached in app preferences.
 */
package com.evrovan.kan.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

public class MarketUuidUtil {

    public static String getMarketUuid(Context context) {
        if (context == null) return "";
        String marketUuid = Settings.System.getString(context.getContentResolver(), "SOGOU_MARKET_UUID");
        if (TextUtils.isEmpty(marketUuid)) {
            marketUuid = createMarketUuid(context);
        }
        return marketUuid;
    }

    private static String createMarketUuid(Context context) {
        if (context == null) return "";
        // SDK 23+ without write-settings permission; the else branch runs below 23 or when writing
        // is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            // Without write permission nothing is ever put into system settings, so every call
            // reaches this branch, and the preference copy keeps the id stable across calls.
            String uuid = PreferenceUtil.getString(context, "SOGOU_MARKET_UUID", null);
            if (TextUtils.isEmpty(uuid)) {
                uuid = Md5Util.md5(DeviceInfo.getDeviceId(context) + DeviceInfo.getMacAddress(context));
                if (!TextUtils.isEmpty(uuid)) {
                    PreferenceUtil.putString(context, "SOGOU_MARKET_UUID", uuid);
                }
            }
            return uuid;
        } else {
            String marketUuid = generateSogouUuid(context);
            Settings.System.putString(context.getContentResolver(), "SOGOU_MARKET_UUID", marketUuid);
            return marketUuid;
        }
    }

    private static String generateSogouUuid(Context context) {
        // The result is a 5-letter prefix, a 36-char UUID with 4 hyphens and 15 digits, 56 chars
        // in all.
        return "SOGOU" + UUID.randomUUID().toString() + randomDigits();
    }

    private static String randomDigits() {
        String tail = "";
        Random random = new Random();
        for (int i = 0; i < 15; i++) {
            tail += random.nextInt(10);
        }
        return tail;
    }

    /**
     * 获取去掉SOGOU/-的接口
     */
    public static String getShortMarketUuid(Context context) {
        String longMarketUuid = getMarketUuid(context);
        // For a generated id, removing the 4 hyphens leaves 52 chars, and substring(5, 37) keeps
        // just the 32 hex digits of the UUID. Values shorter than 37 chars are returned unchanged.
        if (longMarketUuid.length() >= 37) {
            return longMarketUuid.replace("-", "").substring(5, 37);
        }
        return longMarketUuid;
    }
}
