/*
 * Keeps the app's small persistent settings and counters in private SharedPreferences, together
 * with a few network settings and string helpers. Each setting lives in its own preferences file
 * whose name equals its key, and each getter returns a fixed default when nothing has been stored
 * yet. Most setters write synchronously with commit, while the two alert-list settings use apply.
 * The user ID is created on first use by getOrCreateUserId and then feeds both checkPfg and
 * saveHashedPfg, which must turn their input into a string the same way for a stored value to
 * match. The loaders read the base URL and the retry settings from here when they build their
 * Volley requests.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * Declared abstract with only static members, so it cannot be instantiated directly and every
 * member is reached through the class name.
 */
public abstract class AppPrefs {

    // Volley のリトライ設定
    public static int timeoutMs = 5000;
    /**
     * The loaders pass this value and timeoutMs into DefaultRetryPolicy when each request is
     * built. Because both are mutable statics, a change affects every request built after it. With
     * the defaults of 5000 ms and one retry, a failing request is tried twice before its error
     * listener runs.
     */
    public static int retryCount = 1;

    // APIのベースURL
    static public  String   getBaseUrl()
    {
        // The loaders append paths that begin with "/" to this value, so it must not end with a
        // slash. The setting bellalert.baseUrl points the app at another server (the local one).
        return System.getProperty("bellalert.baseUrl", "https://app.example");
    }

    // お知らせサーバのURL
    static public  String getInfoUrl(){ return "https://notice.app.example/android/";}

    // デバイストークンの送信先
    static final String tokenUrl = getBaseUrl() + "/app_device_token/receiveAndroidToken/";

    // 最後に起動した時点でのバージョン番号
    static public String getLastExecVersion(Context context)
    {
        // Returns an empty string until setLastExecVersion has run once, so a first launch can be
        // told apart from any stored version.
        return context.getSharedPreferences("lastExecVersion", Context.MODE_PRIVATE)
                .getString("lastExecVersion", "");
    }
    /**
     * Overwrites the previous version; it is read back only by getLastExecVersion.
     */
    static public void setLastExecVersion(Context context, String version)
    {
        SharedPreferences settings = context.getSharedPreferences("lastExecVersion", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastExecVersion", version);
        // commit writes to disk before returning, unlike the apply used by the alert-list setters
        // further down.
        editor.commit();
    }


    /**
     * Returns 0 when no count has been stored yet, which is the same value resetScreenCount
     * writes.
     */
    static public int getScreenCount(Context context)
    {
        return context.getSharedPreferences("screenCount", Context.MODE_PRIVATE)
                .getInt("screenCount", 0);
    }

    static public int incrementScreenCount(Context context)
    {
        // Read, add one, write back: starting from the default 0, the first call stores and
        // returns 1 and the next call returns 2.
        int screenCount = context.getSharedPreferences("screenCount", Context.MODE_PRIVATE)
            .getInt("screenCount", 0) + 1;
        SharedPreferences settings = context.getSharedPreferences("screenCount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("screenCount", screenCount);
        editor.commit();
        return screenCount;
    }
    /**
     * Stores an explicit 0 instead of removing the key, so getScreenCount and the next increment
     * both start from 0.
     */
    static public void resetScreenCount(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("screenCount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("screenCount", 0);
        editor.commit();
    }

    // ランダムな文字列を連結させて、ユーザーIDとする関数
    static public String generateUserId()
    {
        // A random UUID string is always 36 characters, so every ID is 40 characters and ends in
        // _and.
        return UUID.randomUUID().toString() + "_and";

    }

    // 2桁以下の数字を2桁にする関数
    static public String formatTwoDigits(int num)
    {
        // Puts two zeros in front and keeps the last two characters. For example, 7 gives "007"
        // and then "07", 12 gives "0012" and then "12", and 123 gives "00123" and then "23", so
        // numbers above 99 lose their leading digits.
        return ("00" + num).substring(("00" + num).length() - 2, ("00" + num).length());
    }


    // ユーザーID が未設定なら生成して保存する
    static public String getOrCreateUserId(Context context)
    {
        // ユーザーID を読み込む
        String userId = context.getSharedPreferences("userID", Context.MODE_PRIVATE)
                .getString("userID", "");
        // An empty stored string counts as unset. The new ID is committed at once, so later calls
        // here and in getUserId return the same value.
        if(userId.length() == 0) {
            userId = AppPrefs.generateUserId();
            SharedPreferences settings = context.getSharedPreferences("userID", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("userID", userId);
            editor.commit();
        }

        return userId;
    }


    /**
     * Only reads the value: it returns an empty string if getOrCreateUserId has never run, and it
     * never generates an ID.
     */
    static public String getUserId(Context context)
    {
        return context.getSharedPreferences("userID", Context.MODE_PRIVATE)
                .getString("userID", "");
    }

    // 画像URLからサイズ指定 (._SL160_ / ._SL75_) を取り除く
    static public String stripImageSizeTags(String originalUrl)
    {
        String url = originalUrl;
        // replaceAll takes a regular expression, so the leading dot matches any single character.
        // For example, "a._SL75_.jpg" becomes "a.jpg", and each occurrence of either tag is
        // removed.
        return url.replaceAll("._SL160_","").replaceAll("._SL75_","");
    }


    /**
     * Returns 30 until setAdLimit stores another value.
     */
    static public int getAdLimit(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("adLimit", Context.MODE_PRIVATE);
        return pref.getInt("adLimit", 30);
    }
    static public void setAdLimit(Context context, int limit)
    {
        SharedPreferences settings = context.getSharedPreferences("adLimit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("adLimit", limit);
        editor.commit();
    }


    static public int getAdDateSpan(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("adDateSpan", Context.MODE_PRIVATE);
        // Defaults to 3; setAdDateSpan names its argument days.
        return pref.getInt("adDateSpan", 3);
    }
    static public void setAdDateSpan(Context context, int days)
    {
        SharedPreferences settings = context.getSharedPreferences("adDateSpan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("adDateSpan", days);
        editor.commit();
    }

    // 最終インタースティシャル表示日
    static public String getLastInterstitialDate(Context context)
    {
        // Without a saved value this returns the fixed string 2000/01/01 rather than an empty
        // string.
        return context.getSharedPreferences("lastInterstitialDate", Context.MODE_PRIVATE)
                .getString("lastInterstitialDate", "2000/01/01");
    }
    /**
     * The date string is stored exactly as given, with no check of its format.
     */
    static public void setLastInterstitialDate(Context context, String date)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("lastInterstitialDate", Context.MODE_PRIVATE).edit();
        editor.putString("lastInterstitialDate", date);
        editor.commit();
    }



    /**
     * Returns false until setNotificationStatus has stored a value.
     */
    static public boolean getNotificationStatus(Context context)
    {
        return context.getSharedPreferences("notificationStatus", Context.MODE_PRIVATE)
                .getBoolean("notificationStatus", false);
    }
    static public void setNotificationStatus(Context context, boolean isNotificationOn)
    {
        SharedPreferences settings = context.getSharedPreferences("notificationStatus", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("notificationStatus", isNotificationOn);
        editor.commit();
    }

    // 最終 プッシュ許可確認 ダイアログ表示日
    static public String getPushWarningDate(Context context)
    {
        // Uses the same fixed default, 2000/01/01, as getLastInterstitialDate.
        return context.getSharedPreferences("pushWarningDate", Context.MODE_PRIVATE)
                .getString("pushWarningDate", "2000/01/01");
    }
    static public void setPushWarningDate(Context context, String date)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("pushWarningDate", Context.MODE_PRIVATE).edit();
        editor.putString("pushWarningDate", date);
        editor.commit();
    }


    static public String getAlertRegisteredSort(Context context)
    {
        // Returns an empty string until a sort value has been stored.
        return context.getSharedPreferences("alertRegisteredSort", Context.MODE_PRIVATE)
                .getString("alertRegisteredSort", "");
    }
    static public void setAlertRegisteredSort(Context context, String sort)
    {
        SharedPreferences settings = context.getSharedPreferences("alertRegisteredSort", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("alertRegisteredSort", sort);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read made straight afterwards already sees the new value.
        editor.apply();
    }


    static public String getAlertRegisteredConcreteOnly(Context context)
    {
        return context.getSharedPreferences("alertRegisteredConcreteOnly", Context.MODE_PRIVATE)
                .getString("alertRegisteredConcreteOnly", "");
    }
    static public void setAlertRegisteredConcreteOnly(Context context, String concrete)
    {
        SharedPreferences settings = context.getSharedPreferences("alertRegisteredConcreteOnly", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("alertRegisteredConcreteOnly", concrete);
        // Also written with apply; the getter returns an empty string while the value is unset.
        editor.apply();
    }


    // ユーザーID + "1" のハッシュが保存済みの値と一致すれば 1 を返す
    static public int checkPfg(Context context)
    {
        // The expected input is the user ID followed by "1". Calling getOrCreateUserId here
        // creates and stores an ID if none exists yet, so this check can write preferences on a
        // fresh install.
        String passWord = getOrCreateUserId(context) + "1";
        int retVal = 0;
        String target = "";

        // This stays empty until saveHashedPfg has run, and it cannot equal the non-empty computed
        // string, so the result is then 0.
        String savedKey = context.getSharedPreferences("isPfg", Context.MODE_PRIVATE)
                .getString("isPfg", "");
        try {
            // get a MessageDigest object
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

            // calculate the hash
            messageDigest.update(passWord.getBytes());
            // The SHA-1 digest bytes are decoded into a String with the platform default charset.
            // saveHashedPfg does the same conversion, so equal inputs give equal strings.
            target = String.copyValueOf(new String(messageDigest.digest()).toCharArray());
            if(savedKey.equals(target))
            {
                retVal = 1;
            }
            else
            {
                retVal = 0;
            }
        } catch (Exception e) {
            // If SHA-1 cannot be obtained, this fallback compares against the unhashed text, which
            // is what saveHashedPfg stores in the same case.
            if(savedKey.equals(passWord))
            {
                retVal = 1;
            }
            else
            {
                retVal = 0;
            }
        }


        // The result is always either 1 or 0.
        return retVal;
    }

    /**
     * Stores an explicit 0, which is also the getter's default.
     */
    static public void resetReviewDialogTriggerCount(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("reviewDialogTriggerCount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("reviewDialogTriggerCount", 0);
        editor.commit();
    }
    static public void incrementReviewDialogTriggerCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("reviewDialogTriggerCount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Reads the current count through the getter and writes that count plus one, so starting
        // from 0 the first call stores 1.
        editor.putInt("reviewDialogTriggerCount", getReviewDialogTriggerCount(context) + 1);
        editor.commit();
    }
    static public int getReviewDialogTriggerCount(Context context)
    {
        return context.getSharedPreferences("reviewDialogTriggerCount", Context.MODE_PRIVATE)
                .getInt("reviewDialogTriggerCount", 0);
    }

    // ユーザーID + key のハッシュを保存する (ハッシュ化できなければそのまま保存)
    static public void saveHashedPfg(Context context, String key)
    {
        // The key is appended to the user ID before hashing, so only a key of "1" produces the
        // value that checkPfg accepts.
        String passWord = getOrCreateUserId(context) + key;

        SharedPreferences settings = context.getSharedPreferences("isPfg", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        try {
            // get a MessageDigest object
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");

            // calculate the hash
            messageDigest.update(passWord.getBytes());
            String target = String.copyValueOf(new String(messageDigest.digest()).toCharArray());

            editor.putString("isPfg", target);
            editor.commit();
        } catch (Exception e) {
            // The unhashed text is stored here so that checkPfg's own fallback branch can still
            // match it.
            editor.putString("isPfg", passWord);
            editor.commit();
        }
    }


    // レビュー確認ダイアログを出すかどうか
    static public void setReviewDialogFlag(Context context, boolean flag)
    {
        SharedPreferences settings = context.getSharedPreferences("reviewDialogFlag", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("reviewDialogFlag", flag);
        editor.commit();
    }
    static public boolean getReviewDialogFlag(Context context)
    {
        // Returns false until setReviewDialogFlag has stored a value.
        return context.getSharedPreferences("reviewDialogFlag", Context.MODE_PRIVATE)
                .getBoolean("reviewDialogFlag", false);
    }
    // レビュー確認ダイアログを前回表示したときの日付
    static public void setReviewDialogShownDate(Context context, long ms)
    {
        SharedPreferences settings = context.getSharedPreferences("reviewDialogShownDate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as a long millisecond value; the getter returns 0 when nothing has been saved.
        editor.putLong("reviewDialogShownDate", ms);
        editor.commit();
    }
    static public long getReviewDialogShownDate(Context context)
    {
        return context.getSharedPreferences("reviewDialogShownDate", Context.MODE_PRIVATE)
                .getLong("reviewDialogShownDate", 0);
    }



    // Web の表示先
    static public void setWebTarget(Context context, String target)
    {
        // Storing an empty string makes getWebTarget replace it with internal on its next call.
        SharedPreferences settings = context.getSharedPreferences("webTarget", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("webTarget", target);
        editor.commit();
    }

    // 未設定なら "internal" を保存して返す
    static public String getWebTarget(Context context)
    {
        String tgt = context.getSharedPreferences("webTarget", Context.MODE_PRIVATE)
                .getString("webTarget", "");

        // Because the default is also written back, later reads find internal in the file itself
        // and not just as a fallback.
        if(tgt.length() == 0)
        {
            tgt = "internal";
            SharedPreferences.Editor editor = context.getSharedPreferences("webTarget", Context.MODE_PRIVATE).edit();
            editor.putString("webTarget", tgt);
            editor.commit();
        }

        return tgt;
    }

    // カレンダーのチュートリアルを表示済みにする
    static public void setCalendarTutorialDone(Context context)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("calendarTutorial", Context.MODE_PRIVATE).edit();
        // This is the only value written to this key, so getCalendarTutorial returns either done
        // or an empty string.
        editor.putString("calendarTutorial", "done");
        editor.commit();
    }
    static public String getCalendarTutorial(Context context)
    {
        return context.getSharedPreferences("calendarTutorial", Context.MODE_PRIVATE)
                .getString("calendarTutorial", "");
    }


    /**
     * The four billing values that follow are independent plain strings, each in its own
     * preferences file, and each reads back as an empty string when unset. Writing one of them
     * leaves the others unchanged.
     */
    static public void setAppBillingCardCancel(Context context, String serial)
    {
        SharedPreferences settings = context.getSharedPreferences("appBillingCardCancel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("appBillingCardCancel", serial);
        editor.commit();
    }
    static public String getAppBillingCardCancel(Context context)
    {
        return context.getSharedPreferences("appBillingCardCancel", Context.MODE_PRIVATE)
                .getString("appBillingCardCancel", "");
    }

    static public void setAppBillingReceipt(Context context, String receipt)
    {
        SharedPreferences settings = context.getSharedPreferences("appBillingReceipt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("appBillingReceipt", receipt);
        editor.commit();
    }
    static public String getAppBillingReceipt(Context context)
    {
        return context.getSharedPreferences("appBillingReceipt", Context.MODE_PRIVATE)
                .getString("appBillingReceipt", "");
    }

    static public void setAppBillingSignature(Context context, String signature)
    {
        SharedPreferences settings = context.getSharedPreferences("appBillingSignature", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("appBillingSignature", signature);
        editor.commit();
    }
    static public String getAppBillingSignature(Context context)
    {
        return context.getSharedPreferences("appBillingSignature", Context.MODE_PRIVATE)
                .getString("appBillingSignature", "");
    }

    static public void setAppBillingServerAction(Context context, String action)
    {
        SharedPreferences settings = context.getSharedPreferences("appBillingServerAction", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("appBillingServerAction", action);
        editor.commit();
    }
    static public String getAppBillingServerAction(Context context)
    {
        return context.getSharedPreferences("appBillingServerAction", Context.MODE_PRIVATE)
                .getString("appBillingServerAction", "");
    }



    /**
     * Turns a "yyyy-MM-dd" date (a time part after it is ignored) into "yyyy年MM月dd日". Text in any
     * other shape is returned unchanged.
     */
    public static String formatDate(String date) {
        // A null date is returned as null. matches requires the whole string to fit the pattern,
        // and the trailing .* lets a time part follow the ten date characters.
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}.*")) return date;
        // Fixed offsets take characters 0 to 3, 5 to 6 and 8 to 9, which skips the dashes at
        // positions 4 and 7.
        return date.substring(0, 4) + "年" + date.substring(5, 7) + "月" + date.substring(8, 10) + "日";
    }
}
