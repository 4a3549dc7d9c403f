package invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.commond.task.ReportRoleInfoCmd;
import com.lorritia.zdice.UnityPlayerActivity;
import com.mopub.MopubUnityPlugin;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.ui.PhoneHolder;
import command.core.Task;
import command.core.TaskResult;
import config.ConfigManager;
import sdkserver.SdkServer;
import support.Running;

/** Role report and exit game through the Oppo and Vivo stand-ins, and without a store SDK, called by the engine on the running game screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Distributor configured before the test, restored in tearDown so later tests see it
     * unchanged.
     */
    private String saved;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        saved = ConfigManager.get(ConfigManager.ConfigKey.KEY_DISTRIBUTOR, RuntimeEnvironment.getApplication());
        GameCenterSDK.lastReport = null;
        VivoUnionSDK.lastRoleInfo = null;
    }

    @After
    public void tearDown() throws Exception {
        Running.distributor(saved);
    }

    @Test
    public void roleReportReachesOppo() throws Exception {
        startGame("OPPO");
        // Positions as the assertion shows: id, name, realm id, realm name, level, chapter, combat
        // value, point value. The level "abc" is not a number and reaches Oppo as 0, and the two
        // ints land in ext as combatValue and pointValue.
        MopubUnityPlugin.onRoleLoaded("r1", "Hero", "s1", "Server 1", "abc", "region-2", 900, 3);
        for (int i = 0; i < 100 && GameCenterSDK.lastReport == null; i++) {
            idle();
        }
        ReportUserGameInfoParam report = GameCenterSDK.lastReport;
        assertEquals("r1 Hero 0 s1 Server 1 region-2 900 3", report.roleId + " " + report.roleName + " " + report.roleLevel
                + " " + report.realmId + " " + report.realmName + " " + report.chapter
                + " " + report.ext.get("combatValue") + " " + report.ext.get("pointValue"));
    }

    @Test
    public void roleReportReachesVivo() throws Exception {
        startGame("VIVO");
        // Vivo keeps the level as the text "12"; only the id, level, name and realm fields are
        // checked.
        MopubUnityPlugin.onRoleLoaded("r1", "Hero", "s1", "Server 1", "12", "region-2", 900, 3);
        for (int i = 0; i < 100 && VivoUnionSDK.lastRoleInfo == null; i++) {
            idle();
        }
        VivoRoleInfo report = VivoUnionSDK.lastRoleInfo;
        assertEquals("r1 12 Hero s1 Server 1", report.roleId + " " + report.roleLevel + " " + report.roleName
                + " " + report.realmId + " " + report.realmName);
    }

    @Test
    public void roleReportWithoutAStoreSdkEnds() throws Exception {
        // GOOGLE_PLAY stands for no store SDK; the task is run directly and must still finish
        // once, successfully.
        UnityPlayerActivity game = startGame("GOOGLE_PLAY");
        final List<TaskResult<PhoneHolder>> done = new ArrayList<>();
        Task.runTask(ReportRoleInfoCmd.class, new BranelinSDKRoleInfo(game, "r1", "Hero", "3", "s1", "Server 1"),
                new Task.FinishCallback<PhoneHolder>() {
                    @Override
                    public void onFinish(TaskResult<PhoneHolder> result) {
                        done.add(result);
                    }
                });
        for (int i = 0; i < 100 && done.isEmpty(); i++) {
            idle();
        }
        // Requiring exactly one result rules out a second callback within the polling window.
        assertTrue(String.valueOf(done), done.size() == 1 && done.get(0).isSuccess());
    }

    @Test
    public void exitConfirmedByOppoAndVivoFinishesTheGame() throws Exception {
        // Both distributors run in one test, each round on a freshly built game screen that
        // exitGame, given no activity, is expected to finish.
        for (String distributor : new String[]{"OPPO", "VIVO"}) {
            UnityPlayerActivity game = startGame(distributor);
            MopubUnityPlugin.exitGame();
            for (int i = 0; i < 100 && !game.isFinishing(); i++) {
                idle();
            }
            assertTrue(distributor, game.isFinishing());
        }
    }

    @Test
    public void exitGameFailsWithoutAnActivityOrAnExitFlow() throws Exception {
        UnityPlayerActivity game = startGame("OPPO");
        Result exit = new Result();
        // A null activity fails with client code 4 and domain code 0 even under OPPO.
        BranelinSDKCore.getInstance().exitGame(null, exit);
        exit.assertError(4, 0);

        Running.distributor("GOOGLE_PLAY");
        Result noFlow = new Result();
        // With an activity but no exit flow for GOOGLE_PLAY the same error comes back, and the
        // screen is left running.
        BranelinSDKCore.getInstance().exitGame(game, noFlow);
        noFlow.assertError(4, 0);
        assertFalse(game.isFinishing());
    }

    private static UnityPlayerActivity startGame(String distributor) throws Exception {
        // setup runs before the distributor is set, so the screen's creation sees the previous
        // setting.
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Running.distributor(distributor);
        return game;
    }

    private static void idle() throws InterruptedException {
        // idle runs only work already due, without moving the clock; the sleep gives background
        // threads time to post theirs.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }
}
