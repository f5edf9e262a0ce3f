/*
 * Builds the '|'-joined analytics lines. Every content method starts from device()'s seven fields,
 * read afresh on each call. Account kinds add the four account fields, and other kinds add a tag
 * or their own fields. Each *FirstLine header lists the names in the same order as its content
 * line. printLogLine appends a finished line to a file in the app's private files directory.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The analytics lines: '|'-separated fields, first those of the device and the app, then those of
 * the line's kind. The *FirstLine methods give the names of a kind's fields.
 */
public class LogUtils {
    /**
     * Names of the seven values device() joins, in the same order.
     */
    private static final String DEVICE_FIELDS = "time|appkey|channel|deviceid|appversion|osversion|model";
    /**
     * Names of the four values account() appends after the device fields, so a register or
     * recharge header has eleven names.
     */
    private static final String ACCOUNT_FIELDS = "accountid|userid|roleid|gamerealm";

    /** The fields of the device and the app, now. */
    private static String device(Context context) {
        String version;
        try {
            // The versionName of the app's own package; if the package is not found, the version
            // field is left empty.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // Uses the device's time zone. Locale.US keeps the digits ASCII whatever the user's
        // locale.
        return join(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                PropertiesUtil.getString(context, "common.properties", "app_key"),
                PropertiesUtil.getString(context, "common.properties", "channel_id"),
                SystemUtils.getDeviceId(context), version, Build.VERSION.RELEASE, Build.MODEL);
    }

    private static String account(Context context, MBIAccount account) {
        return join(device(context), account.getAccountid(), account.getUserid(), account.getRoleid(), account.getGamerealm());
    }

    /**
     * Values are written as they are, so a value containing '|' adds a field for whoever splits
     * the line.
     */
    private static String join(String... fields) {
        StringBuilder line = new StringBuilder();
        for (String field : fields) {
            // A separator is added only once the line already has text. device() always starts
            // with the non-empty time, so lines built on it keep every position.
            if (line.length() > 0) {
                line.append('|');
            }
            // A null is written as an empty field, so join("a", null, "c") gives "a||c".
            line.append(field == null ? "" : field);
        }
        return line.toString();
    }

    public static String getActiveContent(Context context) {
        return device(context);
    }

    public static String getSDKStartContent(Context context) {
        return device(context);
    }

    public static String getStartContent(Context context) {
        return device(context);
    }

    public static String getValiduser(Context context) {
        return join(device(context), "validuser");
    }

    public static String getAdActiveContent(Context context, String type) {
        return join(device(context), type);
    }

    public static String getAdCPSContent(Context context) {
        // Adds the fixed tag "cps" and the pd_cps_id value from common.properties, or an empty
        // field when it is null.
        return join(device(context), "cps", PropertiesUtil.getString(context, "common.properties", "pd_cps_id"));
    }

    public static String getOnlineContent(Context context, MBIAccount account) {
        return account(context, account);
    }

    public static String getLoginContent(Context context, MBIAccount account) {
        return account(context, account);
    }

    public static String getGabrielContent(Context context, MBIAccount account) {
        return account(context, account);
    }

    public static String getRegisterFirstLine() {
        return DEVICE_FIELDS + "|" + ACCOUNT_FIELDS;
    }

    public static String getRegisterContent(Context context, MBIAccount account) {
        return account(context, account);
    }

    /**
     * Button kinds carry only the device fields, so their header is the seven device names.
     */
    public static String getRegisterButFirstLine() {
        return DEVICE_FIELDS;
    }

    public static String getRegisterButContent(Context context) {
        return device(context);
    }

    public static String getLoginButFirstLine() {
        return DEVICE_FIELDS;
    }

    public static String getLoginButContent(Context context) {
        return device(context);
    }

    public static String getRechargeButFirstLine() {
        return DEVICE_FIELDS + "|" + ACCOUNT_FIELDS;
    }

    public static String getRechargeButContent(Context context, MBIAccount account) {
        return account(context, account);
    }

    /** An event line: its source ("" the game, "0" the SDK), its id and the remark. */
    public static String getGameEventContent(Context context, String source, String eventID, String remark) {
        // Ten fields: the device's seven, then source, event id and remark.
        return join(device(context), source, eventID, remark);
    }

    /** Appends the line to the app's file of that name; false when it cannot be written. */
    public static boolean printLogLine(Context context, String line, String fileName) {
        // The second argument to FileWriter opens the file in append mode, so earlier lines stay.
        // The file is opened and closed on each call.
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), fileName), true)) {
            out.write(line + "\n");
            return true;
        } catch (IOException e) {
            // Any write or open failure gives false; the try-with-resources has already closed the
            // writer.
            return false;
        }
    }
}
