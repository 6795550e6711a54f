/*
 * Wraps one SharedPreferences file, "top_news.conf", opened in private mode, behind a process-wide
 * singleton. It offers typed put/get helpers and named accessors for ids, login data, display
 * settings and a config object. Objects are stored as Gson JSON strings through putObject and
 * getObject. Many getters keep the value in a field after the first read, and their setters update
 * that field along with the stored value. Writing one of those keys directly through putString or
 * putInt therefore leaves the field stale for this instance. Writes use apply, which updates the
 * in-memory preferences at once and persists in the background.
 */
package com.xb.topnews.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.bean.User;

public final class AppPreferences {

    private static AppPreferences instance = null;

    /**
     * The first call fixes the context for the rest of the process; later calls ignore their
     * argument and return the same instance.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public Context context = null;

    private AppPreferences(Context context) {
        this.context = context;
    }

    public void putBoolean(String key, Boolean value) {
        context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    /**
     * defaultValue is unboxed for SharedPreferences.getBoolean, so passing null throws
     * NullPointerException; getInt has the same precondition.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .apply();
    }

    public Integer getInt(String key, Integer defaultValue) {
        return context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }





    /**
     * A missing key yields the empty string, for which Gson returns null, and malformed JSON is
     * caught and also yields null, so callers must treat null as either missing or corrupt data.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> type) {
        String json = getString(key, "");
        Gson g = new Gson();
        T result = null;
        try {
            result = g.fromJson(json, type);
        } catch (JsonSyntaxException ignored) {

        }

        return result;

    }


    /**
     * A null object removes the key instead of storing the JSON text null, so getObject returns
     * null afterwards either way.
     */
    public void putObject(String key, Object obj) {
        Gson g = new Gson();
        if (obj != null) {
            putString(key, g.toJson(obj));
        } else {
            remove(key);
        }
    }

    private static final String KEY_UID = "key.uid";

    /**
     * Unlike the ids below, this is not cached in a field: each call reads the preferences and
     * returns "" when the key is unset.
     */
    public String getUid() {
        return getString(KEY_UID, "");
    }

    private static final String KEY_DID = "key.did";
    private String did;

    /**
     * An unset key gives "", and that empty string is cached too, because only null triggers a
     * reload; after that only setDid changes the result. The other cached id getters below follow
     * the same pattern.
     */
    public String getDid() {
        if (did == null) {
            did = getString(KEY_DID, "");
        }
        return did;
    }

    public void setDid(String did) {
        // The field is set before the background apply finishes, so getDid returns the new value
        // immediately.
        this.did = did;
        putString(KEY_DID, did);
    }

    private static final String KEY_UNIQUE_ID = "key.unique_id";
    private String uniqueId;

    public String getUniqueId() {

        if (uniqueId == null) {
            uniqueId = getString(KEY_UNIQUE_ID, "");
        }

        return uniqueId;
    }

    private static final String KEY_ADVT_ID = "key.advertiser_id";
    private String advertiserId;

    public String getAdvertiserId() {

        if (advertiserId == null) {
            advertiserId = getString(KEY_ADVT_ID, "");
        }

        return advertiserId;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
        putString(KEY_ADVT_ID, advertiserId);
    }

    private static final String KEY_APPSFLYER_ID= "key.appsflyer_id";
    private String appsflyerId;
    public String getAppsflyerId() {

        if (appsflyerId == null) {
            appsflyerId = getString(KEY_APPSFLYER_ID, "");
        }

        return appsflyerId;
    }


    public void setAppsflyerId(String appsflyerId) {
        this.appsflyerId = appsflyerId;
        putString(KEY_APPSFLYER_ID, appsflyerId);
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;

        putString(KEY_UNIQUE_ID, uniqueId);
    }

    public void putString(String key, String value) {
        context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    public String getString(String key, String defaultValue) {
        return context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public String loginToken;

    private static final String KEY_LOGIN_TOKEN = "key.login_token";

    public void setLoginToken(String loginToken) {
        putString(KEY_LOGIN_TOKEN, loginToken);
        this.loginToken = loginToken;
    }

    public void remove(String key) {
        context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }

    private User loginUser;

    private static final String KEY_LOGIN_USER = "key.login_user";

    /**
     * A null result, meaning nothing stored or unparsable JSON, is not cached, so each call
     * retries the read until a user has been stored.
     */
    public User getLoginUser() {
        if (loginUser == null) {
            loginUser = getObject(KEY_LOGIN_USER, User.class);
        }
        return loginUser;
    }

    /**
     * Passing null removes the stored user and clears the field, so the next getLoginUser reads
     * the preferences again and gets null.
     */
    public void setLoginUser(User loginUserInfo) {
        putObject(KEY_LOGIN_USER, loginUserInfo);
        this.loginUser = loginUserInfo;
    }

    private static final String KEY_APP_CFG_SUCCESS = "key.app_config_success";

    public boolean isAppConfigSuccess() {
        return getBoolean(KEY_APP_CFG_SUCCESS, false);
    }

    public void setAppConfigSuccess() {
        putBoolean(KEY_APP_CFG_SUCCESS, true);
    }

    private static final String KEY_CHN_VERSION = "key.channel_version";

    /**
     * Returns 0 when the key was never written.
     */
    public int getChannelVersion() {
        return getInt(KEY_CHN_VERSION, 0);
    }

    /**
     * Holds the three picture-loading modes; the protected constructor limits creation to
     * subclasses and this package.
     */
    public static final class PicMode {

        public static final int MODE_ALWAYS = 1;
        public static final int MODE_WIFI_ONLY = 2;
        public static final int MODE_NEVER = 3;

        /**
         * The stored preference is an index into this array, not the mode value: index 0 means
         * MODE_ALWAYS.
         */
        private static final int[] MODES = new int[] {MODE_ALWAYS, MODE_WIFI_ONLY, MODE_NEVER};

        /**
         * Returns a copy, so callers cannot change the shared MODES table that getPicMode indexes.
         */
        public static int[] getModes() {
            return MODES.clone();
        }

        protected PicMode() { }

    }

    private static final String KEY_PIC_MODE = "pic_mode";

    public int picMode = 0;

    /**
     * picMode 0 means "not loaded yet". Stored index 0 maps to MODE_ALWAYS and 2 to MODE_NEVER.
     * Any index outside 0..2, such as 3 or -1, falls back to MODE_ALWAYS.
     */
    public int getPicMode() {
        if (picMode == 0) {
            // The default is index 0, which selects MODE_ALWAYS.
            int defaultValue = PicMode.MODE_ALWAYS - 1;

            int modeValue = getInt(KEY_PIC_MODE, defaultValue);
            int[] modes = PicMode.getModes();

            // Stored index 1 gives modes[1], MODE_WIFI_ONLY (2).
            if (modeValue >= 0 && modeValue < modes.length) {
                picMode = modes[modeValue];
            } else {
                picMode = PicMode.MODE_ALWAYS;
            }
        }
        return picMode;
    }

    private Boolean darkTheme;
    private static final String KEY_THEME = "theme_dark";

    /**
     * The boxed field lets null mean not yet loaded; false is the default when nothing is stored.
     */
    public boolean isDarkTheme() {
        if (darkTheme == null) {
            darkTheme = getBoolean(KEY_THEME, false);
        }

        return darkTheme;
    }

    public void setDarkTheme(boolean dark) {
        putBoolean(KEY_THEME, dark);
        this.darkTheme = dark;
    }

    private Integer textFont;
    private static final String KEY_TEXT_FONT = "text_font";



    public int getTextFont() {

        if (textFont == null) {
            // The default font index is 1 when nothing is stored; the value is cached like the
            // theme.
            textFont = getInt(KEY_TEXT_FONT, 1);
        }

        return textFont;
    }

    public void setTextFont(int font) {
        putInt(KEY_TEXT_FONT, font);

        this.textFont = font;
    }


    private static final String KEY_STARTUP_ACTIVITY_ID = "key.startup_activity_id";
    private static final String KEY_STARTUP_ACTIVITY_PATH = "key.startup_activity_path";

    /**
     * Both keys go through one editor and one apply, so they are written together.
     */
    public void setStartupActivity(String activityId, String webUrl) {


        context.getSharedPreferences("top_news.conf", Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_STARTUP_ACTIVITY_ID, activityId)
                .putString(KEY_STARTUP_ACTIVITY_PATH, webUrl)
                .apply();
    }

    private AppConfig.Setting appSetting;

    private static final String KEY_APP_SETTING = "object.app_setting";

    /**
     * The parsed setting is cached after the first successful parse; a null result is re-read on
     * the next call, as in getLoginUser.
     */
    public AppConfig.Setting getAppSetting() {
        if (appSetting == null) {
            appSetting = getObject(KEY_APP_SETTING, AppConfig.Setting.class);
        }

        return appSetting;
    }

    public void setAppSetting(AppConfig.Setting setting) {
        putObject(KEY_APP_SETTING, setting);

        appSetting = setting;
    }
}
