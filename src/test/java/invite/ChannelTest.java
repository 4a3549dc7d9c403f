package invite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.BranelinSDKCore;
import com.lorritia.zdice.UnityPlayerActivity;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import config.ConfigManager;
import sdkserver.SdkServer;

/** Role report and exit game through the Oppo and Vivo stand-ins, from the running game screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GameCenterSDK.lastReport = null;
        VivoUnionSDK.lastRoleInfo = null;
    }

    @After
    public void tearDown() throws Exception {
        distributor("GOOGLE_PLAY");
    }

    @Test
    public void roleReportReachesOppo() throws Exception {
        distributor("OPPO");
        BranelinSDKRoleInfo role = new BranelinSDKRoleInfo(game, "r1", "Hero", "abc", "s1", "Server 1");
        role.setChapter("region-2");
        Map<String, Number> ext = new HashMap<>();
        ext.put("combatValue", 900);
        role.setExt(ext);
        BranelinSDKCore.getInstance().onRoleLoaded(role);
        for (int i = 0; i < 100 && GameCenterSDK.lastReport == null; i++) {
            idle();
        }
        ReportUserGameInfoParam report = GameCenterSDK.lastReport;
        assertEquals("r1 Hero 0 s1 Server 1 region-2 " + ext, report.roleId + " " + report.roleName + " " + report.roleLevel
                + " " + report.realmId + " " + report.realmName + " " + report.chapter + " " + report.ext);
    }

    @Test
    public void roleReportReachesVivo() throws Exception {
        distributor("VIVO");
        BranelinSDKCore.getInstance().onRoleLoaded(new BranelinSDKRoleInfo(game, "r1", "Hero", "12", "s1", "Server 1"));
        for (int i = 0; i < 100 && VivoUnionSDK.lastRoleInfo == null; i++) {
            idle();
        }
        VivoRoleInfo report = VivoUnionSDK.lastRoleInfo;
        assertEquals("r1 12 Hero s1 Server 1", report.roleId + " " + report.roleLevel + " " + report.roleName
                + " " + report.realmId + " " + report.realmName);
    }

    @Test
    public void exitGameIsConfirmedByOppoAndVivo() throws Exception {
        for (String distributor : new String[]{"OPPO", "VIVO"}) {
            distributor(distributor);
            assertEquals(distributor, "success", exitGame(game));
        }
    }

    @Test
    public void exitGameWithoutAnActivityFails() throws Exception {
        distributor("OPPO");
        Result exit = new Result();
        BranelinSDKCore.getInstance().exitGame(null, exit);
        exit.assertError(4, 0);
    }

    private static Object exitGame(UnityPlayerActivity activity) throws Exception {
        Result exit = new Result();
        BranelinSDKCore.getInstance().exitGame(activity, exit);
        return exit.await();
    }

    private static void distributor(String value) throws Exception {
        Field config = ConfigManager.class.getDeclaredField("config");
        config.setAccessible(true);
        ((JSONObject) config.get(null)).put("KEY_DISTRIBUTOR", value);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }
}
