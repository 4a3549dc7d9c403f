package signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.base.log.config.ApplicationContextHolder;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LoginRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithOppoNetRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.sdk.purchase.vivo.VivoPurchase;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.lorritia.zdice.UnityPlayerActivity;
import com.lorritia.zdice.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import account.Account;
import account.LoginManager;
import localuser.LocalUser;
import sdkserver.AccountRoutes;
import sdkserver.SdkServer;
import sdkserver.SignInRoutes;
import social.facebook.FacebookLogin;
import support.Answer;
import support.Running;

/** Google, Facebook, WeChat, Oppo and Vivo sign-in from the game screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static final BranelinSDKLoginManager sdk = BranelinSDKLoginManager.getInstance();
    private ActivityController<UnityPlayerActivity> controller;
    private Activity game;

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void start() throws Exception {
        Running.server();
        Running.forgetSignIn();
        AccessToken.setCurrentAccessToken(null);
        // app init runs once a JVM and kept an earlier test's application; a process has one
        ApplicationContextHolder.set(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        game = controller.get();
    }

    private static <R extends LoginRequest> R creating(R request) {
        request.setCreateAccount(true);
        return request;
    }

    private static BranelinSDKAccessToken token(Answer<BranelinSDKLoginResult> answer) throws Exception {
        answer.await();
        assertNull(String.valueOf(answer.error), answer.error);
        return answer.value.getAccessToken();
    }

    private static boolean has(BranelinSDKAccessToken token, BranelinSDKAccountType type) {
        return token.getLinkedAccount().getAccountWithType(type) != null;
    }

    /** The sign-in screen the last call started for result. */
    private Intent screen() throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            if (started != null) {
                return started.intent;
            }
        }
        throw new AssertionError("no sign-in screen");
    }

    /** The user agrees on the screen: the answer is the same intent. */
    private void agree() throws Exception {
        Intent intent = screen();
        shadowOf(game).receiveResult(intent, Activity.RESULT_OK, intent);
    }

    /** WeChat hands its answer to the app's WXEntryActivity, which the stand-in started. */
    private void agreeOnWeChat() throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started != null) {
                assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
                Robolectric.buildActivity(WXEntryActivity.class, started).create();
                return;
            }
        }
        throw new AssertionError("WeChat was not asked");
    }

    private SharedPreferences weChatPrefs() {
        return game.getSharedPreferences("wechat_login", Context.MODE_PRIVATE);
    }

    @Test
    public void googleLoginSignsInTheLocalGoogleUserAndCancelFails() throws Exception {
        Answer<BranelinSDKLoginResult> cancelled = new Answer<>();
        sdk.loginWithGooglePlayGame(game, creating(new LoginWithGooglePlayGameRequest()), cancelled);
        shadowOf(game).receiveResult(screen(), Activity.RESULT_CANCELED, new Intent());
        cancelled.await().assertFails(2, "cancel");

        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        sdk.loginWithGooglePlayGame(game, creating(new LoginWithGooglePlayGameRequest()), answer);
        agree();
        BranelinSDKAccessToken token = token(answer);
        assertTrue(has(token, BranelinSDKAccountType.Google));
        assertEquals(token.getAccountID(), AccountRoutes.accountOf("GOOGLE_PLAY_GAME", LocalUser.id(game, "g-")));
        assertEquals(LocalUser.NAME, token.getNickName());
    }

    @Test
    public void linkGoogleAddsItToTheSignedInAccountOnlyWhenSomeoneIs() throws Exception {
        Answer<LinkResult> nobody = new Answer<>();
        sdk.linkGooglePlayGame(game, nobody);
        nobody.await().assertFails(10021, "had not Login");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        String account = Running.deviceLogin(game).getAccountID();
        Answer<LinkResult> linked = new Answer<>();
        sdk.linkGooglePlayGame(game, linked);
        agree();
        assertNotNull(String.valueOf(linked.await().error), linked.value);
        BranelinSDKAccessToken current = BranelinSDKAccessToken.currentAccessToken();
        assertTrue(has(current, BranelinSDKAccountType.Device) && has(current, BranelinSDKAccountType.Google));
        assertEquals(account, AccountRoutes.accountOf("GOOGLE_PLAY_GAME", LocalUser.id(game, "g-")));
    }

    @Test
    public void facebookLoginIsAnsweredThroughTheGameScreensActivityResult() throws Exception {
        // an unrelated result before any Facebook login passes by
        FacebookLogin.getInstance().setCallbackManager(null);
        game.startActivityForResult(new Intent("other.screen"), 1);
        agree();
        assertNull(AccessToken.getCurrentAccessToken());

        Answer<BranelinSDKLoginResult> cancelled = new Answer<>();
        sdk.loginWithFacebook(game, creating(new LoginWithFacebookRequest()), cancelled);
        shadowOf(game).receiveResult(screen(), Activity.RESULT_CANCELED, new Intent());
        cancelled.await().assertFails(2, "cancel");

        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        sdk.loginWithFacebook(game, creating(new LoginWithFacebookRequest()), answer);
        agree();
        BranelinSDKAccessToken token = token(answer);
        assertTrue(has(token, BranelinSDKAccountType.Facebook));
        assertEquals(token.getAccountID(), AccountRoutes.accountOf("FACEBOOK", LocalUser.id(game, "fb-")));
        assertEquals(LocalUser.NAME, token.getNickName());

        // a later start keeps the token but may have no profile yet
        Profile.setCurrentProfile(null);
        Answer<BranelinSDKLoginResult> cached = new Answer<>();
        sdk.loginWithFacebook(game, new LoginWithFacebookRequest(), cached);
        assertEquals(token.getAccountID(), token(cached).getAccountID());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void linkFacebookAddsItToTheSignedInAccount() throws Exception {
        String account = Running.deviceLogin(game).getAccountID();
        Answer<LinkResult> linked = new Answer<>();
        sdk.linkFacebook(game, linked);
        agree();
        assertNotNull(String.valueOf(linked.await().error), linked.value);
        assertTrue(has(BranelinSDKAccessToken.currentAccessToken(), BranelinSDKAccountType.Facebook));
        assertEquals(account, AccountRoutes.accountOf("FACEBOOK", LocalUser.id(game, "fb-")));
    }

    @Test
    public void weChatLoginTradesTheCodeForAnOpenIdAndRetriesOnceAfterAStaleOne() throws Exception {
        weChatPrefs().edit().putString("openid", "x").commit();
        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        sdk.loginWithWeChat(game, creating(new LoginWithWeChatRequest()), answer);
        agreeOnWeChat();
        BranelinSDKAccessToken token = token(answer);
        assertTrue(has(token, BranelinSDKAccountType.WeChat));
        String openId = weChatPrefs().getString("openid", "");
        assertEquals(token.getAccountID(), AccountRoutes.accountOf("WECHAT", openId));
        assertEquals(1, SdkServer.count("openId/get"));

        Answer<BranelinSDKLoginResult> stored = new Answer<>();
        sdk.loginWithWeChat(game, new LoginWithWeChatRequest(), stored);
        assertEquals(token.getAccountID(), token(stored).getAccountID());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, SdkServer.count("openId/get"));
    }

    @Test
    public void weChatLoginReloginsWhenTheOpenIdCannotBeFetched() throws Exception {
        Answer<BranelinSDKLoginResult> first = new Answer<>();
        sdk.loginWithWeChat(game, creating(new LoginWithWeChatRequest()), first);
        agreeOnWeChat();
        String account = token(first).getAccountID();
        weChatPrefs().edit().remove("openid").commit();
        SignInRoutes.setOpenIdReachable(false);

        Answer<BranelinSDKLoginResult> again = new Answer<>();
        sdk.loginWithWeChat(game, new LoginWithWeChatRequest(), again);
        agreeOnWeChat();
        assertEquals(account, token(again).getAccountID());
        List<JSONObject> logins = AccountRoutes.logins();
        assertEquals("RELOGIN_AUTH", logins.get(logins.size() - 1).optString("method"));
    }

    @Test
    public void weChatLoginLeftUnansweredIsACancel() throws Exception {
        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        sdk.loginWithWeChat(game, creating(new LoginWithWeChatRequest()), answer);
        for (int i = 0; i < 500 && shadowOf(game).getNextStartedActivity() == null; i++) {
            idle();
        }
        controller.pause().resume();
        answer.await().assertFails(2, "cancel");
    }

    @Test
    public void linkWeChatAddsTheOpenIdThatLaterLogsIntoTheSameAccount() throws Exception {
        String account = Running.deviceLogin(game).getAccountID();
        Answer<LinkResult> linked = new Answer<>();
        sdk.linkWeChat(game, linked);
        agreeOnWeChat();
        assertNotNull(String.valueOf(linked.await().error), linked.value);
        assertEquals(account, AccountRoutes.accountOf("WECHAT", weChatPrefs().getString("openid", "")));

        Answer<BranelinSDKLoginResult> login = new Answer<>();
        sdk.loginWithWeChat(game, new LoginWithWeChatRequest(), login);
        assertEquals(account, token(login).getAccountID());
    }

    @Test
    public void oppoLoginSignsInTheOppoUserFromAnActivityOnly() throws Exception {
        Answer<BranelinSDKLoginResult> noScreen = new Answer<>();
        sdk.loginWithOppoNet(game.getApplicationContext(), creating(new LoginWithOppoNetRequest()), noScreen);
        noScreen.await().assertFails(4, "contextError");

        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        sdk.loginWithOppoNet(game, creating(new LoginWithOppoNetRequest()), answer);
        BranelinSDKAccessToken token = token(answer);
        assertTrue(has(token, BranelinSDKAccountType.Unknow));
        assertEquals(token.getAccountID(), AccountRoutes.accountOf("OPPO_NET", LocalUser.id(game, "ssoid-")));
    }

    @Test
    public void vivoAutoLoginBindsVivoToTheDeviceAccountThenLogsInWithIt() throws Exception {
        String distributor = Running.distributor("VIVO");
        try {
            Answer<BranelinSDKLoginResult> first = new Answer<>();
            sdk.autoLoginAndLink(game, first);
            String account = token(first).getAccountID();
            String vivoUser = LocalUser.id(game, "vivo-");
            for (int i = 0; i < 500 && !LoginManager.getInstance().getCurrentAccount().hasAccountType(Account.AccountType.vivoNet); i++) {
                idle();
            }
            assertEquals(account, AccountRoutes.accountOf("VIVO_NET", vivoUser));
            assertEquals(vivoUser, VivoPurchase.accountName);

            Answer<BranelinSDKLoginResult> again = new Answer<>();
            sdk.autoLoginAndLink(game, again);
            assertEquals(account, token(again).getAccountID());
            List<JSONObject> logins = AccountRoutes.logins();
            assertEquals("VIVO_NET_AUTH", logins.get(logins.size() - 1).optString("method"));
            assertEquals(4004, logins.get(0).optInt("code"));
        } finally {
            Running.distributor(distributor);
        }
    }
}
