/*
 * Drives the settings drawer. onViewCreated binds the row views, makes this fragment the click
 * listener for every row, and fills the avatar, cache size, version and activity-center rows;
 * onResume re-reads font, picture mode and theme from AppPreferences each time the drawer returns.
 * onClick dispatches by view id to logout, login, cache clearing, the font and picture-mode
 * pickers, the theme toggle, the hidden debug trigger, or another activity. Login is a chain: the
 * SDK result reaches the callback through callbackManager via onActivityResult, then a Graph "me"
 * request runs, then CommentApi.loginWithFacebook, whose result is stored in prefs and shown by
 * refreshUser. Several handlers cast the host to MainActivity or BaseActivity, so the fragment
 * needs such a host.
 */
package com.xb.topnews.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.FragmentWrapper;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;
import com.xb.tin.R;
import com.xb.topnews.RuntimeConfig;
import com.xb.topnews.DebugTrigger;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.cache.VideoCache;
import com.xb.topnews.developer.DeveloperActivity;
import com.xb.topnews.detail.ToastUtil;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.bean.EmptyResult;
import com.xb.topnews.net.bean.LoginResult;
import com.xb.topnews.net.bean.User;
import com.xb.topnews.net.params.ApiClient;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.net.params.RequestParams;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

public class MainDrawerFragment extends Fragment implements View.OnClickListener {
    /**
     * onClick registers the login callback on this manager and onActivityResult feeds results into
     * it, so both must see the same instance.
     */
    private CallbackManager callbackManager;
    /**
     * Read permissions asked for at login; because the set is public and mutable, anything added
     * to it changes what later logins request.
     */
    public static final Set<String> loginPermissions = new HashSet<>();
    static { loginPermissions.add("email"); }

    /**
     * The stored font index is used directly as a position in text_fonts, so it must lie within
     * that array; the font picker in onClick stores its choice as this same index.
     */
    final void refreshTextFont() {
        int fontIndex = AppPreferences.getInstance(NewsApplication.getInstance()).getTextFont();
        String[] fonts = getResources().getStringArray(R.array.text_fonts);
        this.textFontView.setText(fonts[fontIndex]);
    }

    /**
     * Stored picture modes are 1-based: mode 1 shows pic_modes_titles[0], mode 2 shows [1], so the
     * stored mode must be at least 1.
     */
    final void refreshPicMode() {
        int appMode = AppPreferences.getInstance(NewsApplication.getInstance()).getPicMode();
        String[] nameModes = getResources().getStringArray(R.array.pic_modes_titles);
        this.picModeView.setText(nameModes[appMode - 1]);
    }

    /**
     * The toggle always offers the theme opposite to the stored one, and the avatar is dimmed to
     * half opacity in dark theme, the same alpha rule onResume applies.
     */
    private void refreshDarkMode() {
        if (AppPreferences.getInstance(getContext()).isDarkTheme()) {
            this.darkModeView.setText(R.string.settings_light_mode);
            this.darkModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_settings_light_mode, 0, 0);
            this.avatarView.setAlpha(0.5f);
            return;
        }
        this.darkModeView.setText(R.string.settings_dark_mode);
        this.darkModeView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_settings_dark_mode, 0, 0);
        this.avatarView.setAlpha(1.0f);
    }

    /**
     * Wipes the image and video caches and two preference files off the main thread while a
     * progress dialog blocks the UI; a new task is created for each confirmation in onClick
     * because an AsyncTask runs only once.
     */
    final class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        private Dialog progressDialog;

        private ClearCacheTask() {
        }

        protected final void onPreExecute() {
            super.onPreExecute();
            // getActivity() is read when the task starts, so the fragment must still be attached
            // then.
            this.progressDialog = new Dialog(getActivity(), R.style.CheckVersionDialog);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_check_new_version, null);
            ((TextView) view.findViewById(R.id.tv_check_version)).setText(R.string.settings_clearing_cache);
            this.progressDialog.setContentView(view);
            // Neither the back key nor an outside touch closes it, so it stays up until
            // onPostExecute dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }

        protected final Void doInBackground(Void... voids) {
            // Clears both disk caches, though refreshCacheSize counts only the main one.
            ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
            imagePipelineFactory.getMainFileCache().clearAll();
            imagePipelineFactory.getSmallImageFileCache().clearAll();
            // getInstance is called before the static clear, the same order refreshCacheSize uses
            // before getPath.
            VideoCache.getInstance(NewsApplication.getInstance());
            VideoCache.clear();
            // Saved comment drafts and article read positions are dropped too, so clearing the
            // cache also loses those.
            NewsApplication.getInstance().getSharedPreferences("comment_draft.conf", Context.MODE_PRIVATE).edit().clear().apply();
            NewsApplication.getInstance().getSharedPreferences("article_read_position.conf", Context.MODE_PRIVATE).edit().clear().apply();
            return null;
        }

        protected final void onPostExecute(Void aVoid) {
            this.progressDialog.dismiss();
            // The cache is empty now, so the size shown is zero.
            DecimalFormat format = new DecimalFormat(".00");
            MainDrawerFragment.this.cacheSizeView.setText(0L < 1024L ? "0 B" : format.format(0.0) + " KB");
            ToastUtil.showIconToastRes(MainDrawerFragment.this.getContext(), R.string.settings_clear_cache_success);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Shows the stored user or the logged-out state and sets loggedIn, which onClick reads to
     * choose between the logout dialog and starting a login.
     */
    final void refreshUser() {
        User user = NewsApplication.getInstance().prefs.getLoginUser();
        if (user != null) {
            this.loggedIn = true;
            this.avatarView.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(this.avatarView.getController()).setAutoPlayAnimations(false)
                    .setUri(Uri.parse(user.getAvatar() != null ? user.getAvatar() : "")).build());
            this.nicknameView.setText(user.getNickname());
            return;
        }
        this.loggedIn = false;
        // Removing the controller drops the previous user's avatar image.
        this.avatarView.setController(null);
        this.nicknameView.setText(R.string.settings_login);
    }

    /**
     * Time of the last version tap and the number of consecutive taps, each less than 500 ms after
     * the one before; both are used only by the debug trigger in onClick.
     */
    private long lastVersionClickTime = 0;
    private int versionClickCount = 0;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView darkModeView;
    private TextView cacheSizeView;
    private TextView textFontView;
    private TextView picModeView;
    private TextView versionView;
    private View developerView;
    private View activityCenterView;
    /**
     * Chosen by refreshActivityCenter and opened when the activity-center row is clicked.
     */
    private String activityCenterUrl;
    private boolean loggedIn = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main_drawer, container, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to callbackManager, which is created in onCreate. It
        // must exist before any result arrives.
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.callbackManager = new CallbackManagerImpl();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.avatarView = (SimpleDraweeView) view.findViewById(R.id.sdv_avatar);
        this.nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        this.darkModeView = (TextView) view.findViewById(R.id.tv_dark_mode);
        this.cacheSizeView = (TextView) view.findViewById(R.id.tv_cache_size);
        this.textFontView = (TextView) view.findViewById(R.id.tv_text_font);
        this.picModeView = (TextView) view.findViewById(R.id.tv_pic_mode);
        this.versionView = (TextView) view.findViewById(R.id.tv_version);
        this.activityCenterView = view.findViewById(R.id.activity_center);
        this.developerView = view.findViewById(R.id.developer);
        // The developer row starts hidden until the version taps have turned debug on.
        this.developerView.setVisibility(DebugTrigger.isDebugTriggered() ? View.VISIBLE : View.GONE);
        // All clickable rows share this fragment as their listener, and onClick tells them apart
        // by view id.
        this.avatarView.setOnClickListener(this);
        view.findViewById(R.id.collection).setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.tv_dark_mode).setOnClickListener(this);
        view.findViewById(R.id.clear_cache).setOnClickListener(this);
        view.findViewById(R.id.text_font).setOnClickListener(this);
        view.findViewById(R.id.pic_mode).setOnClickListener(this);
        view.findViewById(R.id.version).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        this.activityCenterView.setOnClickListener(this);
        this.developerView.setOnClickListener(this);
        // Font, picture mode and theme are not filled here; onResume, which runs after view
        // creation, does that.
        refreshUser();
        refreshCacheSize();
        try {
            // If the package lookup fails, the stack trace is printed and the version row keeps
            // its layout text.
            this.versionView.setText(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        refreshActivityCenter();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // refreshDarkMode below sets the same alpha again, so this check only skips a redundant
        // set just before it.
        boolean isDark = AppPreferences.getInstance(FacebookSdk.getApplicationContext()).isDarkTheme();
        if (this.avatarView.getAlpha() != (isDark ? 0.5f : 1.0f)) {
            this.avatarView.setAlpha(isDark ? 0.5f : 1.0f);
        }
        // Re-read on every resume so values changed since the view was created are shown.
        refreshTextFont();
        refreshPicMode();
        refreshDarkMode();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.sdv_avatar) {
            if (this.loggedIn) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.logout_message)
                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                RequestParams requestParams = new RequestParams("https://account.example/v1/logout");
                                // No callback is passed, so the server's answer is not waited for
                                // and the local login is cleared either way.
                                ApiClient.request(requestParams.url, requestParams.toJson().toString(), new GsonHolder<>(EmptyResult.class), null);

                                AppPreferences prefs = NewsApplication.getInstance().prefs;
                                prefs.setLoginToken(null);
                                prefs.setLoginUser(null);
                                // refreshUser now finds no user, sets loggedIn to false and resets
                                // the avatar and nickname.
                                MainDrawerFragment.this.refreshUser();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                return;
            }
            // Registered before startLogin, so the result that arrives through onActivityResult
            // and callbackManager reaches this callback.
            LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
                public final void onCancel() {
                    // isAdded guards against using the context after the fragment was detached
                    // while the login screen was open.
                    if (MainDrawerFragment.this.isAdded()) {
                        ToastUtil.showToastRes(MainDrawerFragment.this.getContext(), R.string.login_failed);
                    }
                }

                public final void onError(FacebookException error) {
                    error.printStackTrace();
                    if (MainDrawerFragment.this.isAdded()) {
                        ToastUtil.showToastRes(MainDrawerFragment.this.getContext(), R.string.login_failed);
                    }
                }

                public final void onSuccess(com.facebook.login.LoginResult loginResult) {
                    final AccessToken accessToken = loginResult.getAccessToken();
                    // The host must be a BaseActivity, whose shared dialog field is reused as the
                    // login progress dialog.
                    BaseActivity activity = (BaseActivity) MainDrawerFragment.this.getActivity();
                    String message = MainDrawerFragment.this.getString(R.string.login_progress);
                    // A dialog already showing is dismissed first; a missing one is built once
                    // from the check-version layout and kept on the activity for reuse.
                    if (activity.dialog != null && activity.dialog.isShowing()) {
                        activity.dialog.dismiss();
                    }
                    if (activity.dialog == null) {
                        activity.dialog = new Dialog(activity, R.style.CheckVersionDialog);
                        View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_check_new_version, null);
                        activity.dialog.setContentView(dialogView);
                        activity.dialog.setCanceledOnTouchOutside(false);
                        activity.dialog.setOnCancelListener(activity);
                    }
                    // Applied on every call, whether the dialog was just built or reused.
                    activity.dialog.setCancelable(false);
                    TextView messageView = (TextView) activity.dialog.findViewById(R.id.tv_check_version);
                    // An empty progress message hides the text view instead of showing blank text.
                    if (!TextUtils.isEmpty(message)) {
                        messageView.setText(message);
                        messageView.setVisibility(View.VISIBLE);
                    } else {
                        messageView.setVisibility(View.GONE);
                    }
                    activity.dialog.show();
                    // The callback below runs when executeAsync finishes and decides between the
                    // app-server login and a failure toast.
                    GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public final void onCompleted(JSONObject object, GraphResponse response) {
                            String id = null;
                            response.toString();
                            // A null object or an empty id counts as a failed login and takes the
                            // final else branch, which dismisses the dialog.
                            if (object != null) {
                                id = object.optString("id");
                            }
                            if (!TextUtils.isEmpty(id)) {
                                String nickname = object.optString("name");
                                String sex = object.optString("gender");
                                // avatar stays empty unless picture.data.url is present in the
                                // response.
                                String avatar = "";
                                JSONObject picture = object.optJSONObject("picture");
                                if (picture != null) {
                                    JSONObject data = picture.optJSONObject("data");
                                    if (data != null) {
                                        avatar = data.optString("url");
                                    }
                                }
                                // The SDK token and the profile fields go to the app server, whose
                                // LoginResult carries the app's own login token and user.
                                CommentApi.loginWithFacebook(accessToken.getToken(), id, avatar, nickname, sex, new ConfigCallback<LoginResult>() {
                                    @Override
                                    public final void onFailure(int code, String msg) {
                                        // The server's message is shown when it has one; otherwise
                                        // the generic login_failed text is shown.
                                        if (MainDrawerFragment.this.isAdded()) {
                                            ((BaseActivity)MainDrawerFragment.this.getActivity()).dismissDialog();
                                            if (TextUtils.isEmpty(msg)) {
                                                ToastUtil.showToastRes(MainDrawerFragment.this.getContext(), R.string.login_failed);
                                            } else {
                                                ToastUtil.showToast(MainDrawerFragment.this.getContext(), msg);
                                            }
                                        }
                                    }

                                    @Override
                                    public final void onSuccess(LoginResult result) {
                                        // A null result leaves the stored login unchanged. The
                                        // drawer is still refreshed and the dialog dismissed when
                                        // isAdded() is true.
                                        if (result != null) {
                                            AppPreferences prefs = NewsApplication.getInstance().prefs;
                                            prefs.setLoginToken(result.getLoginToken());
                                            prefs.setLoginUser(result.getUser());
                                        }
                                        if (MainDrawerFragment.this.isAdded()) {
                                            MainDrawerFragment.this.refreshUser();

                                            ((BaseActivity) MainDrawerFragment.this.getActivity()).dismissDialog();
                                        }
                                    }
                                });
                            } else if (MainDrawerFragment.this.isAdded()) {
                                ((BaseActivity)MainDrawerFragment.this.getActivity()).dismissDialog();
                                ToastUtil.showToastRes(MainDrawerFragment.this.getContext(), R.string.login_failed);
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // These are the fields read in onCompleted; picture.type(large) is what puts
                    // picture.data.url into the response.
                    parameters.putString("fields", "id,name,email,gender,birthday,picture.type(large)");
                    request.setParameters(parameters);
                    // Asynchronous, so the progress dialog stays up until one of the callbacks
                    // dismisses it.
                    request.executeAsync();
                }
            });
            LoginManager loginManager = LoginManager.getInstance();
            Set<String> permissions = loginPermissions;
            // Wrapping this fragment makes the login activity's result come back to this
            // fragment's onActivityResult; validateReadPermissions checks the set before the
            // request is built.
            FragmentWrapper fragmentWrapper = new FragmentWrapper(this);
            LoginManager.validateReadPermissions(permissions);
            LoginClient.Request loginRequest = loginManager.createLoginRequest(permissions);
            loginManager.startLogin(new LoginManager.FragmentStartActivityDelegate(fragmentWrapper), loginRequest);
        } else if (v.getId() == R.id.clear_cache) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.settings_clear_cache_message)
                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            new ClearCacheTask().execute();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        } else if (v.getId() == R.id.text_font) {
            // The picker preselects the stored font index, the same index refreshTextFont shows.
            String[] titles = getResources().getStringArray(R.array.text_fonts);
            int font = AppPreferences.getInstance(NewsApplication.getInstance()).getTextFont();
            new AlertDialog.Builder(getActivity()).setSingleChoiceItems(titles, font, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    AppPreferences.getInstance(NewsApplication.getInstance()).setTextFont(which);
                    MainDrawerFragment.this.refreshTextFont();
                    dialog.dismiss();
                    // The host must be a MainActivity exposing viewPager and tabAdapter.
                    MainActivity mainActivity = (MainActivity) MainDrawerFragment.this.getActivity();
                    int currentItem = mainActivity.viewPager.getCurrentItem();
                    // Example: currentItem 0 with 5 pages gives pages 0 to 1, and currentItem 2
                    // gives pages 1 to 3. The upper bound uses the adapter's page count.
                    int startItem = currentItem > 0 ? currentItem - 1 : currentItem;
                    int endItem;
                    if (currentItem < mainActivity.tabAdapter.getCount() - 1) {
                        endItem = currentItem + 1;
                    } else {
                        endItem = currentItem;
                    }
                    // Refresh the current page and its neighbours.
                    while (startItem <= endItem) {
                        // Pages with no created fragment come back null and are skipped; every
                        // non-null page is cast to NewsListFragment.
                        Fragment fragment = mainActivity.tabAdapter.getFragment(mainActivity.viewPager, startItem);
                        if (fragment != null) {
                            ((NewsListFragment) fragment).applyTextSize();
                        }
                        startItem++;
                    }
                }
            }).show();
        } else if (v.getId() == R.id.pic_mode) {
            String[] titles = getResources().getStringArray(R.array.pic_modes);
            int appMode = AppPreferences.getInstance(NewsApplication.getInstance()).getPicMode();
            // Stored modes are 1-based, so the checked item is appMode - 1.
            new AlertDialog.Builder(getActivity()).setSingleChoiceItems(titles, appMode - 1, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    int mode = AppPreferences.PicMode.MODE_ALWAYS;
                    int[] modes = AppPreferences.PicMode.getModes();
                    // A selection outside the modes array falls back to MODE_ALWAYS.
                    if (which >= 0 && which < modes.length) {
                        mode = modes[which];
                    }
                    AppPreferences prefs = AppPreferences.getInstance(NewsApplication.getInstance());
                    // The saved int is mode - 1 while the in-memory picMode keeps mode itself,
                    // e.g. mode 2 is saved as 1; refreshPicMode then indexes the titles with
                    // getPicMode() - 1.
                    prefs.putInt("pic_mode", mode - 1);
                    prefs.picMode = mode;
                    MainDrawerFragment.this.refreshPicMode();
                    dialog.dismiss();
                }
            }).show();
        } else if (v.getId() == R.id.collection) {
            // Each launch from the drawer is followed by updateDrawerLock on the MainActivity
            // host.
            startActivity(new Intent(getContext(), CollectionsActivity.class));
            ((MainActivity) getActivity()).updateDrawerLock();
        } else if (v.getId() == R.id.version) {
            // Eight quick taps on the version row turn on debug and show build info.
            if (System.currentTimeMillis() - this.lastVersionClickTime < 500) {
                // A tap less than 500 ms after the previous one adds to the count; e.g. taps at 0,
                // 300 and 600 ms give 1, 2 and 3, and a gap of 500 ms or more restarts the count
                // at 1 in the else branch.
                versionClickCount++;
                if (this.versionClickCount >= 8) {
                    // Resetting both makes the next burst start from zero, so it again needs eight
                    // quick taps.
                    this.lastVersionClickTime = 0;
                    this.versionClickCount = 0;
                    // Persists the debug flag and shows the developer row at once instead of
                    // waiting for the next onViewCreated.
                    NewsApplication.getInstance().prefs.putBoolean("key.trigger_debug", Boolean.valueOf(true));
                    this.developerView.setVisibility(View.VISIBLE);

                    // The info dialog lists the uid, a build name made from versionName and
                    // versionCode, and fixed build details.
                    StringBuilder info = new StringBuilder();
                    info.append("uid: ").append(RuntimeConfig.uid);
                    try {
                        PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                        String buildName = "tin-" + packageInfo.versionName + "-build" + packageInfo.versionCode + "-mpc";
                        info.append("\nbuild: ").append(buildName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    info.append("\ntime: 2017-05-19 14:38:47")
                            .append("\nbranch: HEAD-06455f4");

                    new AlertDialog.Builder(getActivity()).setMessage(info.toString()).setPositiveButton(R.string.sure, null).setCancelable(false).show();
                }
            } else {
                versionClickCount = 1;
            }
            // Recorded after every tap, including the triggering one, so the next interval is
            // measured from this tap.
            this.lastVersionClickTime = System.currentTimeMillis();
        } else if (v.getId() == R.id.developer) {
            startActivity(new Intent(getContext(), DeveloperActivity.class));
            ((MainActivity) getActivity()).updateDrawerLock();
        } else if (v.getId() == R.id.activity_center) {
            // The row is visible only when refreshActivityCenter found this URL valid.
            startActivity(WebViewActivity.createIntent(getContext(), this.activityCenterUrl));
            ((MainActivity) getActivity()).updateDrawerLock();
        } else if (v.getId() == R.id.tv_dark_mode) {
            AppPreferences prefs = AppPreferences.getInstance(getContext());
            // Flips the stored theme, then updates this row and asks MainActivity to apply the new
            // theme.
            prefs.setDarkTheme(!prefs.isDarkTheme());
            refreshDarkMode();
            ((MainActivity) getActivity()).applyTheme();
        } else if (v.getId() == R.id.history) {
            startActivity(new Intent(getContext(), HistoryActivity.class));
            ((MainActivity) getActivity()).updateDrawerLock();
        } else if (v.getId() == R.id.feedback) {
            startActivity(WebViewActivity.createIntent(getContext(), "https://app.example/feedback/feedback.html", getString(R.string.settings_feedback)));
        }
    }

    /**
     * Adds the main image disk cache to the size of the video cache directory and shows the total
     * through CommonUtils.formatSize; the small image cache that ClearCacheTask also clears is not
     * counted.
     */
    final void refreshCacheSize() {
        long videoCacheSize;
        long imageCacheSize = ImagePipelineFactory.getInstance().getMainFileCache().getSize();
        // A negative size from the image cache is clamped to 0 before the sum.
        if (imageCacheSize < 0) {
            imageCacheSize = 0;
        }
        VideoCache.getInstance(getContext());
        File videoCacheDir = new File(VideoCache.getPath());
        // A missing path, or one that is not a directory, counts as 0.
        if (!videoCacheDir.exists() || !videoCacheDir.isDirectory()) {
            videoCacheSize = 0;
        } else {
            // sizeOfDirectory walks the directory recursively on the calling thread.
            videoCacheSize = FileUtils.sizeOfDirectory(videoCacheDir);
        }
        this.cacheSizeView.setText(CommonUtils.formatSize(imageCacheSize + videoCacheSize));
    }

    /**
     * Uses a built-in page when no app setting is stored; otherwise the setting's URL is used even
     * if it is null or empty, and then isValidUrl fails and the row is hidden.
     */
    final void refreshActivityCenter() {
        AppConfig.Setting setting = NewsApplication.getInstance().prefs.getAppSetting();
        if (setting == null) {
            this.activityCenterUrl = "https://app.example/activity/Activitydetails.html";
        } else {
            this.activityCenterUrl = setting.getActivityCenter();
        }
        if (URLUtil.isValidUrl(this.activityCenterUrl)) {
            this.activityCenterView.setVisibility(View.VISIBLE);
        } else {
            this.activityCenterView.setVisibility(View.GONE);
        }
    }
}
