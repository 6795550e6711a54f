/*
 * Tests Facebook sign-in through LoginActivity. LoginManager.setAccount supplies the token and
 * profile that the button's login receives. The resulting user and token are read back from the
 * application's preferences. signIn is public and static, so other test classes can call it.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.facebook.login.LoginManager;
import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.net.bean.User;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /**
     * Signs a Facebook account in through LoginActivity, as a tap on its button does; the user
     * the server made for it is returned.
     */
    public static User signIn(String name) throws Exception {
        // The profile JSON gives the name, gender and picture URL the user is built from; the
        // token and id are derived from name.
        LoginManager.setAccount("fb-token-" + name, new JSONObject().put("id", "fb-" + name).put("name", name)
                .put("gender", "female").put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", "https://img.example/" + name + ".jpg"))));
        try {
            final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            activity.findViewById(R.id.btn_facebook).performClick();
            // A successful login finishes the activity with RESULT_OK.
            await(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        } finally {
            // Clearing the account in finally keeps it out of later tests, such as the one that
            // expects no account.
            LoginManager.setAccount(null, null);
        }
        return NewsApplication.getInstance().prefs.getLoginUser();
    }

    @Test
    public void signInStoresTheServersUserAndToken() throws Exception {
        User user = signIn("Mai");
        assertEquals("Mai", user.getNickname());
        assertEquals("https://img.example/Mai.jpg", user.getAvatar());
        String token = NewsApplication.getInstance().prefs.loginToken;
        assertNotNull(token);
        // The token is persisted in the top_news.conf preferences under key.login_token, not only
        // held in memory.
        assertEquals(token, RuntimeEnvironment.getApplication().getSharedPreferences("top_news.conf",
                Context.MODE_PRIVATE).getString("key.login_token", null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_success),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAccountTheFailureToastShows() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.btn_facebook).performClick();
        // With no account set, the click fails at once: a failure toast shows, the activity stays
        // open and no token is stored.
        assertEquals(activity.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(NewsApplication.getInstance().prefs.loginToken);
    }
}
