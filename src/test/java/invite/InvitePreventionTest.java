package invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.BraneLinSDK;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.invite.BranelinSDKInviteCodeManager;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.commond.task.HeartBeatTask;
import com.lorritia.zdice.UnityPlayerActivity;
import com.mopub.MopubCocosPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import sdkserver.AccountRoutes;
import sdkserver.SdkServer;
import support.Running;

/** Invite codes and addiction prevention from the running game screen, signed in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InvitePreventionTest {

    /**
     * Both managers are singletons, fetched once per test instance.
     */
    private final BranelinSDKInviteCodeManager invites = BranelinSDKInviteCodeManager.getInstance();
    private final BranelinSDKAddictionPreventionManager prevention = BranelinSDKAddictionPreventionManager.getInstance();
    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        Running.server();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Running.sdkInit(game);
    }

    @Test
    public void secondAccountUploadingTheCodeIsInTheInviteeList() throws Exception {
        String first = signIn();
        Result code = new Result();
        invites.createInviteCode(code);
        Result again = new Result();
        invites.createInviteCode(again);
        // Asking twice for the same account's code must give the same code, not a new one.
        assertEquals(code.await(), again.await());
        String second = signInWithEmail("b@b.c");
        Result upload = new Result();
        invites.uploadInviteCode((String) code.await(), upload);
        // Uploading as the second account answers with the inviter's account id.
        assertEquals(first, upload.await());
        // The device login signs the first account in again, so the list fetched next is the
        // inviter's.
        signIn();
        Result list = new Result();
        invites.fetchInviteeList(list);
        // Each invitee comes back as the JSON text of one object holding the invitee's account id.
        assertEquals(Arrays.asList("{\"invitee_game_account_id\":\"" + second + "\"}"), list.await());
    }

    @Test
    public void unknownInviteCodeFailsWithTheServerCode() throws Exception {
        signIn();
        Result upload = new Result();
        invites.uploadInviteCode("NOSUCH", upload);
        // assertError compares both the SDK's client code 10014 and the server's own code 6001.
        upload.assertError(10014, 6001);
    }

    @Test
    public void verifiedIdCardComesBackFromTheQuery() throws Exception {
        signIn();
        Result none = new Result();
        prevention.fetchIdCardInfo(none);
        // Before any verification the query fails with server code 6102.
        none.assertError(10014, 6102);
        Result verify = new Result();
        // The engine-side verification reports through the Cocos listener, so the Result stands in
        // for it; it is reset to null afterwards so later Cocos callbacks don't reach it.
        BraneLinSDK.setCocosPluginListener(verify);
        MopubCocosPlugin.verifyIdCard("110101200001310011", "Zhang San");
        assertEquals("verifyIdCardSuccess(success)", verify.await());
        BraneLinSDK.setCocosPluginListener(null);
        Result info = new Result();
        prevention.fetchIdCardInfo(info);
        // The query now gives back the birthday of the card just verified.
        assertEquals("2000-01-31", ((BranelinSDKIdCardInfo) info.await()).getBirthday());
    }

    @Test
    public void malformedIdCardFailsWithTheServerCode() throws Exception {
        signIn();
        Result verify = new Result();
        // Name comes before number here, the reverse of the Cocos call above.
        prevention.verifyIdCard("Zhang San", "123", verify);
        verify.assertError(10014, 6101);
    }

    @Test
    public void paidAmountOfANewAccountIsZero() throws Exception {
        signIn();
        Result amount = new Result();
        prevention.fetchPaidAmount(amount);
        assertEquals("0", amount.await());
    }

    @Test
    public void onlineTimeGrowsWithEachHeartBeat() throws Exception {
        signIn();
        // Opening sends a beat at once; each 60 s of looper time fires the next, so 1, 2 and 3
        // beats give 0, 60 and 120 s online.
        prevention.openPrevention();
        awaitOnlineTime(1, 0);
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        awaitOnlineTime(2, 60);
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        awaitOnlineTime(3, 120);
        prevention.closePrevention();

        // a beat sent without a callback still counts
        new HeartBeatTask().reportHeartBeat(30, null);
        // The server counts the 30 s beat, but the local total stays 120 until the next beat's
        // answer, which brings it to 150.
        awaitOnlineTime(4, 120);
        prevention.openPrevention();
        awaitOnlineTime(5, 150);
        prevention.closePrevention();
    }

    /** Signs in with the device login; gives the account id. */
    private String signIn() throws Exception {
        // The device login gives back the same account on the same device, which the invite test
        // relies on.
        return Running.deviceLogin(game).getAccountID();
    }

    /** Signs in a second account with an email code; gives the account id. */
    private String signInWithEmail(String email) throws Exception {
        Result sent = new Result();
        BranelinSDKLoginManager.getInstance().fetchEmailAuthCode(email, sent);
        sent.await();
        LoginWithEmailRequest request = new LoginWithEmailRequest(email, null);
        // The code is read from the backend's outbox for that address, as the player would read
        // it.
        request.setCode(AccountRoutes.outbox(email));
        Result login = new Result();
        BranelinSDKLoginManager.getInstance().loginWithEmail(game, request, login);
        return ((BranelinSDKLoginResult) login.await()).getAccessToken().getAccountID();
    }

    /** Waits for the server's count of beats, then for the online time the looper keeps (at most 10 s). */
    private void awaitOnlineTime(int beats, long seconds) throws InterruptedException {
        // Waits until both the server's beat count and the local total match, at most 100 rounds
        // of 100 ms. The extra 300 ms afterwards makes a total that is still moving fail the
        // assertion.
        for (int i = 0; i < 100 && (SdkServer.count("heartBeat") < beats || prevention.getTotalOnlineTime() != seconds); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        assertEquals(seconds, prevention.getTotalOnlineTime());
    }
}
