package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.base.network.HeaderManager;
import com.base.util.WebUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.api.DataGetApi;
import app.request2.RequestSender;
import app.request2.Response;
import config.ConfigManager;
import config.DeviceInfoManager;
import config.PackageInfoManager;
import retrofit2.Call;
import sdkserver.SdkServer;
import service.ApiFactory;

/** J2's request: the init parameters go to the server's "get" through RequestSender and ApiFactory's converter. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch done = new CountDownLatch(1);
    private Response body;
    private Throwable failure;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        SdkServer.reset();
        ConfigManager.get(ConfigManager.ConfigKey.KEY_GAMEID, app);
    }

    @After
    public void tearDown() throws Exception {
        SdkServer.start();
    }

    private void sendInitParams() throws Exception {
        // The parameters SdkInitCmd builds
        JSONObject params = new JSONObject()
                .put("device_info", DeviceInfoManager.getInstance().getDeviceInfo(app))
                .put("sdk_info", ConfigManager.getSdkInfo())
                .put("package_info", PackageInfoManager.getInstance().getPackageInfo(app))
                .put("pub_info", ConfigManager.getPubInfo(app))
                .put("timestamp", System.currentTimeMillis() / 1000);
        WebUtil.encryptSHA256(params);
        Call<Response> call = ApiFactory.getInstance().create(DataGetApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), params.toString());
        RequestSender.getInstance().execute(call, new RequestSender.RetryCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                body = response.body();
                done.countDown();
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                failure = t;
                done.countDown();
            }

            @Override
            public void onError(Call<Response> call, Throwable t, int count) {
            }

            @Override
            public long getDelay(int count) {
                return 0;
            }
        }, 2);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theReplyBecomesAResponseWithStatusAndDataText() throws Exception {
        sendInitParams();
        assertEquals(0, body.getStatus().getCode());
        JSONObject data = new JSONObject(body.getData());
        assertEquals("US", data.getString("region"));
        assertEquals("true", data.getJSONObject("open_params").getJSONObject("askRating").getString("isEnableRating"));
        assertEquals(1, SdkServer.count("get"));
    }

    @Test
    public void aServerErrorKeepsItsCodeAndMessage() throws Exception {
        SdkServer.failNext("get", 5005, "busy");
        sendInitParams();
        assertEquals(5005, body.getStatus().getCode());
        assertEquals("busy", body.getStatus().getMsg());
        assertEquals("", new JSONObject(body.getData()).optString("region"));
    }

    @Test
    public void aStoppedServerFailsAfterTheRetries() throws Exception {
        SdkServer.stop();
        sendInitParams();
        assertTrue(failure instanceof java.io.IOException);
        assertEquals(null, body);
    }
}
