/*
 * Runs a Facebook sign-in screen. A click on the login button registers a result callback with the
 * SDK's LoginManager and starts the login flow, whose result comes back through onActivityResult
 * into the CallbackManager made in onCreate. On success it shows a blocking progress dialog, asks
 * the Graph API for the user's profile, and sends the token and profile fields to
 * CommentApi.loginWithFacebook. When the server answers with data, the returned login token and
 * user are stored in AppPreferences and the activity finishes with RESULT_OK; other outcomes hide
 * the dialog and show a toast. The destroyed flag, set in onDestroy, makes late callbacks skip
 * their UI work.
 */
package com.xb.topnews.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginManager;
import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.bean.LoginResult;
import com.xb.topnews.net.params.ConfigCallback;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public class LoginActivity extends Activity implements DialogInterface.OnCancelListener, View.OnClickListener {
    /**
     * Created in onCreate and passed to registerCallback; onActivityResult forwards to it, which
     * is what lets the FacebookCallback below fire.
     */
    private CallbackManager callbackManager;
    /**
     * Built lazily on the first successful SDK login and reused after that; it stays null until
     * then, which is why hideProgressDialog checks for null.
     */
    Dialog progressDialog;
    /**
     * Asynchronous callbacks check this before toasting or touching the dialog, because they can
     * arrive after the activity is gone.
     */
    boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Dismissing here keeps the dialog window from outliving the activity.
        hideProgressDialog();
    }

    /**
     * The read permissions for every login request; the static block adds only email.
     */
    public static final Set<String> readPermissions = new HashSet<String>();

    static {
        readPermissions.add("email");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_facebook) {
            // Registration comes before startLogin so the callback is in place when the result is
            // delivered through onActivityResult.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {

                @Override
                public void onSuccess(com.facebook.login.LoginResult result) {
                    final AccessToken token = result.getAccessToken();
                    String message = getString(R.string.login_progress);
                    // A dialog still showing from an earlier attempt is dismissed before it is
                    // reused.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The view and cancel listener are set up only once; later logins reuse the
                    // same dialog instance.
                    if (progressDialog == null) {
                        progressDialog = new Dialog(LoginActivity.this, R.style.CheckVersionDialog);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.layout_check_new_version, null);
                        progressDialog.setContentView(dialogView);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setOnCancelListener(LoginActivity.this);

                    }
                    // Not cancelable, so the back key cannot close it while the profile and server
                    // calls run; it closes through hideProgressDialog.
                    progressDialog.setCancelable(false);
                    TextView messageView = (TextView) progressDialog.findViewById(R.id.tv_check_version);
                    if (!TextUtils.isEmpty(message)) {
                        messageView.setText(message);
                        messageView.setVisibility(View.VISIBLE);
                    } else {
                        messageView.setVisibility(View.GONE);
                    }
                    progressDialog.show();
                    GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse response) {
                            response.toString();
                            String id = null;
                            // A null user yields a null id, and an empty id is handled the same
                            // way, as a failed login.
                            if (user != null) {
                                id = user.optString("id");
                            }
                            if (!TextUtils.isEmpty(id)) {
                                String name = user.optString("name");
                                String gender = user.optString("gender");
                                String avatar = "";
                                // The avatar URL sits at picture.data.url; if either object is
                                // missing, avatar stays an empty string rather than null.
                                JSONObject avatarObj = user.optJSONObject("picture");
                                if (avatarObj != null) {
                                    avatarObj = avatarObj.optJSONObject("data");
                                    if (avatarObj != null) {
                                        avatar = avatarObj.optString("url");
                                    }
                                }
                                // Sends the SDK access token plus profile fields to the app's
                                // server, whose LoginResult carries the app's own login token and
                                // user.
                                CommentApi.loginWithFacebook(token.getToken(), id, avatar, name, gender, new ConfigCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult data) {
                                        // With a null result nothing is stored and the activity
                                        // does not finish, but the dialog is still hidden below,
                                        // so the user stays on this screen.
                                        if (data != null) {
                                            AppPreferences prefs = NewsApplication.getInstance().prefs;
                                            prefs.setLoginToken(data.getLoginToken());
                                            prefs.setLoginUser(data.getUser());
                                            Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
                                            setResult(RESULT_OK);
                                            finish();
                                            // Zero for both animation resources turns off the
                                            // closing transition.
                                            overridePendingTransition(0, 0);
                                        }
                                        // finish() does not run onDestroy at once, so after a
                                        // successful login the dialog is normally still dismissed
                                        // here.
                                        if (!destroyed) {
                                            hideProgressDialog();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String message) {
                                        if (!destroyed) {
                                            hideProgressDialog();
                                            // The server's message is shown when present; the
                                            // generic login_failed string covers a null or empty
                                            // one.
                                            if (!TextUtils.isEmpty(message)) {
                                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (!destroyed) {
                                    hideProgressDialog();
                                    Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // picture.type(large) asks for the larger avatar that is read back from
                    // picture.data.url above.
                    parameters.putString("fields", "id,name,email,gender,birthday,picture.type(large)");
                    // The fields must be attached before executeAsync() is called.
                    request.setParameters(parameters);
                    request.executeAsync();
                }

                @Override
                public void onError(FacebookException exception) {
                    // No progress dialog has been shown at this stage, so errors and cancellation
                    // only need the failure toast.
                    exception.printStackTrace();
                    if (!destroyed) {
                        Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {
                    if (!destroyed) {
                        Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // check the read permissions, build the login request and start it from this activity
            LoginManager loginManager = LoginManager.getInstance();
            Set<String> permissions = readPermissions;
            LoginManager.validateReadPermissions(permissions);
            LoginClient.Request loginRequest = loginManager.createLoginRequest(permissions);
            // The delegate launches the login screen from this activity, so its result returns to
            // onActivityResult below.
            loginManager.startLogin(new LoginManager.ActivityStartActivityDelegate(this), loginRequest);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the SDK match the request code and call the callback registered in
        // onClick.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty; the dialog is set non-cancelable, so the back key and outside taps do not lead
     * here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset for each new instance; onDestroy sets it to true.
        destroyed = false;
        setContentView(R.layout.dialog_login);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        // Made here so that it exists before the button can be clicked, because onClick registers
        // it with LoginManager.
        callbackManager = new CallbackManagerImpl();
    }

    /**
     * Does nothing when no dialog has been built or it is already hidden, so every outcome path
     * can call it without checks.
     */
    public final void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
