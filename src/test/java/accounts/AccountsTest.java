/*
 * Robolectric tests that drive the SDK's login manager end to end against the server run by the
 * support package. They cover device, automatic, email and mobile login, email linking, password
 * reset, logout, relogin after expiry and restore at app start. Each test first calls
 * Running.server and Running.forgetSignIn, then builds a game activity and initialises the SDK on
 * it. Every asynchronous call is captured by an Answer whose await yields a value or an error, and
 * assertFails is given two expected codes. AccountRoutes exposes what the server saw: recorded
 * login requests, sent codes and forced expiry.
 */
package accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.base.id.Puid;
import com.base.network.HeaderManager;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.FetchLinkedAccountResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.commond.task.AppInitTask;
import com.lorritia.zdice.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import sdkserver.AccountRoutes;
import session.AccountStore;
import session.LoginResult;
import support.Answer;
import support.Running;

/** The SDK's own accounts through BranelinSDKLoginManager, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * The login manager is a singleton shared by every test in the class.
     */
    private static final BranelinSDKLoginManager sdk = BranelinSDKLoginManager.getInstance();
    private Activity game;

    @Before
    public void start() throws Exception {
        Running.server();
        Running.forgetSignIn();
        // setup() drives the activity through its creation lifecycle before it is handed to the
        // SDK.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Running.sdkInit(game);
    }

    private Answer<BranelinSDKLoginResult> emailLogin(String email, String password, String code) throws Exception {
        // The password goes into the constructor and the code is set separately; the password-only
        // logins pass an empty or null code.
        LoginWithEmailRequest request = new LoginWithEmailRequest(email, password);
        request.setCode(code);
        Answer<BranelinSDKLoginResult> answer = new Answer<>();
        sdk.loginWithEmail(game, request, answer);
        return answer.await();
    }

    private String emailCode(String email) throws Exception {
        Answer<String> answer = new Answer<>();
        sdk.fetchEmailAuthCode(email, answer);
        // On success the fetch reply is the text {}, and the code itself is read back from what
        // the server recorded as sent to that address.
        assertEquals("{}", answer.await().value);
        return AccountRoutes.outbox(email);
    }

    private static List<BranelinSDKAccountType> types(BranelinSDKAccessToken token) {
        List<BranelinSDKAccountType> types = new java.util.ArrayList<>();
        // Checking a fixed list keeps the result in Device, Email, Mobile order whatever order the
        // server returns, so the list comparisons in the tests are stable.
        for (BranelinSDKAccountType type : new BranelinSDKAccountType[]{BranelinSDKAccountType.Device,
                BranelinSDKAccountType.Email, BranelinSDKAccountType.Mobile}) {
            if (token.getLinkedAccount().getAccountWithType(type) != null) {
                types.add(type);
            }
        }
        return types;
    }

    @Test
    public void deviceLoginCreatesOnceThenLogsInToTheSameAccount() throws Exception {
        Answer<BranelinSDKLoginResult> noScreen = new Answer<>();
        sdk.loginWithDevice(null, new LoginWithDeviceRequest(), noScreen);
        // A null activity must fail with codes 4 and 0 and leave no last login type recorded.
        noScreen.await().assertFails(4, 0);
        assertNull(sdk.lastLoginType(game));

        BranelinSDKAccessToken first = Running.deviceLogin(game);
        // The account id must match the server's account for this device's PUID under type DEVICE.
        assertEquals(first.getAccountID(), AccountRoutes.accountOf("DEVICE", Puid.getPuid(game)));
        assertEquals(java.util.Arrays.asList(BranelinSDKAccountType.Device), types(first));
        BranelinSDKAccessToken second = Running.deviceLogin(game);
        assertEquals(first.getAccountID(), second.getAccountID());
        // A second device login reaches the same account with a new session token. The newest
        // token is the one in the session-token header and in the current access token.
        assertNotEquals(first.getSessionToken(), second.getSessionToken());
        assertEquals(second.getSessionToken(), HeaderManager.getInstance().getHeadersMap().get("session-token"));
        assertEquals(second.getSessionToken(), BranelinSDKAccessToken.currentAccessToken().getSessionToken());
        assertEquals(BranelinSDKAccountType.Device, sdk.lastLoginType(game));

        // another account's login result takes its nickname from its own entries
        JSONObject other = new JSONObject().put("game_account_id", "other").put("session_token", "t")
                .put("link_accounts", new JSONArray().put(new JSONObject().put("type", "DEVICE").put("nickname", "Other")));
        // Parsing a login result that is not the current one must take the nickname from its own
        // DEVICE entry.
        assertEquals("Other", BranelinSDKAccessToken.parse(LoginResult.fromJson(other.toString())).getNickName());
    }

    @Test
    public void autoLoginFallsBackToCreatingTheDeviceAccount() throws Exception {
        // The distributor is switched to OTHER, and the previous value is restored in finally so
        // later tests see the original.
        String distributor = Running.distributor("OTHER");
        try {
            Answer<BranelinSDKLoginResult> answer = new Answer<>();
            sdk.autoLoginAndLink(game, answer);
            BranelinSDKAccessToken token = answer.await().value.getAccessToken();
            assertEquals(java.util.Arrays.asList(BranelinSDKAccountType.Device), types(token));
            List<JSONObject> logins = AccountRoutes.logins();
            // On the first auto login the server saw two login requests. The first had
            // create_account 0 and was answered with code 4004; the retry with create_account 1
            // created the device account.
            assertEquals(2, logins.size());
            assertEquals(4004, logins.get(0).optInt("code"));
            assertEquals(0, logins.get(0).optInt("create_account"));
            assertEquals(1, logins.get(1).optInt("create_account"));

            Answer<BranelinSDKLoginResult> again = new Answer<>();
            sdk.autoLoginAndLink(game, again);
            assertEquals(token.getAccountID(), again.await().value.getAccessToken().getAccountID());
            // The second auto login reuses the account with a single extra request, 3 in total, so
            // no create retry happened.
            assertEquals(3, AccountRoutes.logins().size());

            Answer<BranelinSDKLoginResult> noScreen = new Answer<>();
            sdk.autoLoginAndLink(null, noScreen);
            noScreen.await().assertFails(4, 0);
        } finally {
            Running.distributor(distributor);
        }
    }

    @Test
    public void emailAccountIsCreatedWithTheSentCodeThenUsesItsPassword() throws Exception {
        Answer<String> blank = new Answer<>();
        sdk.fetchEmailAuthCode("", blank);
        blank.await().assertFails(10014, 4001);

        String code = emailCode("a@b.c");
        assertTrue(code.matches("\\d{6}"));
        // The wrong code is "000000" unless the real code is "000000", in which case it is
        // "111111", so it never matches; e.g. code 123456 tries 000000.
        emailLogin("a@b.c", "pw", "000000".equals(code) ? "111111" : "000000").assertFails(10014, 4002);
        // A freshly fetched code creates the email account, linked to Email only.
        BranelinSDKAccessToken created = emailLogin("a@b.c", "pw", emailCode("a@b.c")).value.getAccessToken();
        assertEquals(java.util.Arrays.asList(BranelinSDKAccountType.Email), types(created));
        // With an empty code, the same email and password log in to the created account; a wrong
        // password fails with the same codes as a wrong code.
        assertEquals(created.getAccountID(), emailLogin("a@b.c", "pw", "").value.getAccessToken().getAccountID());
        emailLogin("a@b.c", "other", "").assertFails(10014, 4002);
    }

    @Test
    public void resetPasswordTakesTheCodeAndTheNewPasswordInTheirSlots() throws Exception {
        // The first login with a sent code creates the account with the password old.
        emailLogin("r@b.c", "old", emailCode("r@b.c"));
        Answer<String> wrong = new Answer<>();
        // The arguments are email, code, new password, and "x" as the code fails.
        sdk.resetPasswordWithEmail(game, "r@b.c", "x", "new", wrong);
        wrong.await().assertFails(10014, 4002);

        Answer<String> reset = new Answer<>();
        sdk.resetPasswordWithEmail(game, "r@b.c", emailCode("r@b.c"), "new", reset);
        assertEquals("success", reset.await().value);
        // After the reset the new password logs in and the old one fails.
        assertNull(emailLogin("r@b.c", "new", null).error);
        emailLogin("r@b.c", "old", null).assertFails(10014, 4002);
    }

    @Test
    public void linkEmailAddsItToTheDeviceAccount() throws Exception {
        Answer<LinkResult> early = new Answer<>();
        sdk.linkEmail(game, new LinkWithEmailRequest("l@b.c", "pw", "1"), early);
        // Linking and fetching linked accounts with no one logged in both fail with codes 10021
        // and 0.
        early.await().assertFails(10021, 0);
        Answer<FetchLinkedAccountResult> nobody = new Answer<>();
        sdk.fetchCurrentLinkedAccount(game, nobody);
        nobody.await().assertFails(10021, 0);

        BranelinSDKAccessToken device = Running.deviceLogin(game);
        Answer<LinkResult> linked = new Answer<>();
        sdk.linkEmail(game, new LinkWithEmailRequest("l@b.c", "pw", emailCode("l@b.c")), linked);
        assertNotNull(linked.await().value);
        // Linking adds Email after Device on the current token, and the email password then logs
        // in to the device account's id.
        assertEquals(java.util.Arrays.asList(BranelinSDKAccountType.Device, BranelinSDKAccountType.Email),
                types(BranelinSDKAccessToken.currentAccessToken()));
        Answer<FetchLinkedAccountResult> fetched = new Answer<>();
        sdk.fetchCurrentLinkedAccount(game, fetched);
        assertNotNull(fetched.await().value.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Email));
        assertEquals(device.getAccountID(), emailLogin("l@b.c", "pw", "").value.getAccessToken().getAccountID());
    }

    @Test
    public void mobileLoginWithTheSentCode() throws Exception {
        Answer<String> blank = new Answer<>();
        sdk.fetchMobileAuthCode(game, "", blank);
        blank.await().assertFails(10014, 4001);
        Answer<BranelinSDKLoginResult> noPhone = new Answer<>();
        sdk.loginWithMobile(game, new LoginWithMobileRequest(null, "1"), noPhone);
        // A login request with a null phone number fails with codes 10060 and 0.
        noPhone.await().assertFails(10060, 0);

        Answer<String> sent = new Answer<>();
        sdk.fetchMobileAuthCode(game, "13800000000", sent);
        assertEquals("{}", sent.await().value);
        Answer<BranelinSDKLoginResult> wrong = new Answer<>();
        sdk.loginWithMobile(game, new LoginWithMobileRequest("13800000000", "x"), wrong);
        wrong.await().assertFails(10014, 4002);
        Answer<BranelinSDKLoginResult> login = new Answer<>();
        // The code the server recorded for the number logs in to an account linked to Mobile only.
        sdk.loginWithMobile(game, new LoginWithMobileRequest("13800000000", AccountRoutes.outbox("13800000000")), login);
        assertEquals(java.util.Arrays.asList(BranelinSDKAccountType.Mobile), types(login.await().value.getAccessToken()));
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheCurrentAccount() throws Exception {
        Answer<String> nobody = new Answer<>();
        sdk.logout(game, nobody);
        nobody.await().assertFails(10014, 4003);

        BranelinSDKAccessToken token = Running.deviceLogin(game);
        Answer<String> out = new Answer<>();
        sdk.logout(game, out);
        // A logout clears the current access token, the saved last account and the session-token
        // header. The server then rejects the old token with the same codes as a logout without a
        // session.
        assertNull(out.await().error);
        assertNull(BranelinSDKAccessToken.currentAccessToken());
        assertNull(AccountStore.get(game).getLastAccount());
        assertNull(HeaderManager.getInstance().getHeadersMap().get("session-token"));
        Answer<String> verified = new Answer<>();
        sdk.verifySessionToken(game, token.getSessionToken(), verified);
        verified.await().assertFails(10014, 4003);
    }

    @Test
    public void expiredLoginReloginsWithTheSavedToken() throws Exception {
        BranelinSDKAccessToken first = Running.deviceLogin(game);
        // Expiring the device account makes the next device login go through a relogin.
        AccountRoutes.expire("DEVICE", Puid.getPuid(game));
        BranelinSDKAccessToken again = Running.deviceLogin(game);
        assertEquals(first.getAccountID(), again.getAccountID());
        assertNotEquals(first.getSessionToken(), again.getSessionToken());
        List<JSONObject> logins = AccountRoutes.logins();
        // In the recorded requests, index 0 is the first login and index 1 the one answered with
        // code 5005. Index 2 is the RELOGIN_AUTH retry that restored the same account with a new
        // token.
        assertEquals(5005, logins.get(1).optInt("code"));
        assertEquals("RELOGIN_AUTH", logins.get(2).optString("method"));

        Answer<String> out = new Answer<>();
        sdk.logout(game, out);
        out.await();
        // Logout cleared the saved account, so after another expiry device login has nothing saved
        // to relogin with and fails with codes 10021 and 0.
        AccountRoutes.expire("DEVICE", Puid.getPuid(game));
        Answer<BranelinSDKLoginResult> nothingSaved = new Answer<>();
        sdk.loginWithDevice(game, new LoginWithDeviceRequest(), nothingSaved);
        nothingSaved.await().assertFails(10021, 0);
    }

    @Test
    public void appStartRestoresTheSavedLogin() throws Exception {
        // Resetting AppInitTask's static initialized flag lets appInit run again within the same
        // process.
        Running.setStatic(AppInitTask.class, "initialized", false);
        BranelinSDKCore.getInstance().appInit(game.getApplication());
        Running.idle();
        // With nothing saved, app start restores no token and sets no session-token header.
        assertNull(BranelinSDKAccessToken.currentAccessToken());
        assertNull(HeaderManager.getInstance().getHeadersMap().get("session-token"));

        BranelinSDKAccessToken token = Running.deviceLogin(game);
        Answer<LinkResult> linked = new Answer<>();
        sdk.linkEmail(game, new LinkWithEmailRequest("s@b.c", "pw", emailCode("s@b.c")), linked);
        assertNull(linked.await().error);
        // After forgetSignIn, a fresh app start must restore the same token and account from what
        // was saved, with Email linked after Device.
        Running.forgetSignIn();
        Running.setStatic(AppInitTask.class, "initialized", false);
        BranelinSDKCore.getInstance().appInit(game.getApplication());
        Running.idle();
        assertEquals(token.getSessionToken(), BranelinSDKAccessToken.currentAccessToken().getSessionToken());
        assertEquals(token.getAccountID(), BranelinSDKAccessToken.currentAccessToken().getAccountID());
        assertEquals(java.util.Arrays.asList(BranelinSDKAccountType.Device, BranelinSDKAccountType.Email),
                types(BranelinSDKAccessToken.currentAccessToken()));
        Answer<String> verified = new Answer<>();
        // The restored session token is still accepted by the server.
        sdk.verifySessionToken(game, token.getSessionToken(), verified);
        assertNull(verified.await().error);
    }
}
