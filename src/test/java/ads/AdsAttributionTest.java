/*
 * Drives the SDK's ad, attribution and online-params calls under Robolectric and checks what each
 * call sends to the local server's event intake. setUp starts the server through Running and
 * builds a fresh game screen, so every test begins with a live activity. Most checks go through
 * event(), which idles the main looper and polls CoreRoutes.events(), because events are posted
 * from other threads and arrive some time after the call. Tests that swap the ad event callback
 * save the static one from LansaNiaAdReporter and put it back in a finally block, so later tests
 * still report through it.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.branelin.BraneLinSDK;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.base.ConversionDataHolder;
import com.branelin.sdk.commond.task.AppInitTask;
import com.galvono.LansaNiaAdReporter;
import com.lansania.common.LansaNia;
import com.lorritia.zdice.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.CoreRoutes;
import support.Running;

/** Ads, ad-event reporting, AppsFlyer events and conversion data, in-game online params. */
@RunWith(RobolectricTestRunner.class)
public class AdsAttributionTest {
    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        Running.server();
        // setup() runs create, start and resume, so the screen is live before any SDK call.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void initReportsAdSdkThenShowReportsNoFillAndParamsArrive() throws Exception {
        // Seeded before the listener is registered, so the later SDK init has an ingame_params
        // block to deliver.
        CoreRoutes.onlineParams().put("ingame_params", new JSONObject().put("level_cap", "30"));
        final List<Map<String, String>> params = new ArrayList<>();
        BraneLinSDK.getInGameOnlineParams(new BraneLinSDK.InGameOnlineParamsListener() {
            @Override
            public void onlineParamsUpdate(Map<String, String> configs) {
                params.add(configs);
            }
        });
        // Registering alone already calls the listener once, before init has fetched anything.
        assertEquals(1, params.size());

        assertNotNull(Running.sdkInit(game).value);
        // After init, the latest delivery is the flat map built from the seeded JSON object, so
        // level_cap arrives as the string 30.
        assertEquals(Collections.singletonMap("level_cap", "30"), params.get(params.size() - 1));
        JSONObject initSucc = event("myhubInitSucc", null);
        assertNotNull(event("myhubInit", null));
        assertEquals("2.8.2", initSucc.getString("SdkVersion"));
        assertEquals("ANDROID", initSucc.getString("os"));
        assertEquals("1.0.2", initSucc.getString("version"));

        // Nothing is loaded for unit main, so showing it reports a load start and then a no-fill
        // failure.
        assertFalse(BraneLinSDK.hasRewardedVideo("main"));
        BraneLinSDK.showVideoAd("main");
        JSONObject fail = event("myhubFailLoadAd", "main");
        JSONObject start = event("myhubStartLoadAd", "main");
        assertEquals("reward", fail.getString("adType"));
        assertEquals("no fill", fail.getString("reason"));
        // The start and the failure of one load share an adLoadingId, which is how the two events
        // are paired.
        assertEquals(start.getString("adLoadingId"), fail.getString("adLoadingId"));
    }

    @Test
    public void initAdsHandsTheEventCallbackToTheReporter() {
        // The reporter's static callback is saved so the finally block can restore it for the
        // other tests.
        LansaNia.AdsEventInterface sdkCallback = LansaNiaAdReporter.eventCallback;
        final List<String> events = new ArrayList<>();
        try {
            BraneLinSDK.initAds(game, "10001", "puid-1", new LansaNia.AdsEventInterface() {
                @Override
                public void onEvent(String eventName, Map params) {
                    events.add(eventName + " " + params.get("adType") + " " + params.get("adUnitId") + " " + params.get("reason"));
                }
            });
            BraneLinSDK.showBanner(2);
        } finally {
            BraneLinSDK.initAds(game, "10001", "puid-1", sdkCallback);
        }
        // Each event reaches the replacement callback in order. The init events carry no ad
        // fields, while the banner events carry the unit id 2 passed to showBanner.
        assertEquals("[myhubInit null null null, myhubInitSucc null null null,"
                + " myhubStartLoadAd banner 2 null, myhubFailLoadAd banner 2 no fill]", events.toString());
    }

    @Test
    public void showBeforeACallbackIsHandedOnGoesStraightToTheIntake() throws Exception {
        LansaNia.AdsEventInterface sdkCallback = LansaNiaAdReporter.eventCallback;
        try {
            // With a null callback, events still land in the server intake, where event() reads
            // them.
            BraneLinSDK.initAds(game, "10001", "puid-1", null);
            assertFalse(BraneLinSDK.hasInterstitial("home"));
            BraneLinSDK.showInterstitialAd("home");
            assertEquals("interstitial", event("myhubFailLoadAd", "home").getString("adType"));
        } finally {
            BraneLinSDK.initAds(game, "10001", "puid-1", sdkCallback);
        }
    }

    @Test
    public void conversionDataReachesListenersSetBeforeAndAfterIt() throws Exception {
        // Clearing the held data and the init flag makes appInit run again and load conversion
        // data afresh.
        Running.setStatic(ConversionDataHolder.class, "data", null);
        final List<Map<String, String>> before = new ArrayList<>();
        final List<Map<String, String>> after = new ArrayList<>();
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                before.add(conversionData);
            }
        });
        Running.setStatic(AppInitTask.class, "initialized", false);
        BranelinSDKCore.getInstance().appInit(game.getApplication());
        Running.idle();

        assertEquals(1, before.size());
        assertEquals("Organic", before.get(0).get("af_status"));
        BranelinSDKCore.setListener(new BranelinSDKCore.AFConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                after.add(conversionData);
            }
        });
        // A listener set after the data is held is called at once with the same data, so both
        // lists match.
        assertEquals(before, after);
        // the game may clear its listener once the data is there
        BranelinSDKCore.setListener(null);
        assertEquals("Organic", event("AFOnConversionDataReceived", null).getString("af_status"));
        assertNotNull(event("AFInit", null));
    }

    @Test
    public void customAppsFlyerEventIsTracked() {
        Map<String, Object> values = new HashMap<>();
        values.put("level", 3);
        BranelinSDKEvents.logCustomAFEvent("level_up", values);
        // AppsFlyerLib.events records each tracked event as its name followed by the toString of
        // its value map.
        assertTrue(AppsFlyerLib.events.contains("level_up {level=3}"));
    }

    // The params of the last event of that name (and ad unit) the server's intake holds, waiting for it
    private static JSONObject event(String name, String adUnitId) throws Exception {
        // Up to 200 rounds with 50 ms sleeps, about ten seconds, before the assertion error.
        for (int i = 0; i < 200; i++) {
            Running.idle();
            List<JSONObject> events = CoreRoutes.events();
            // Scans from the end so the latest matching event wins. A null adUnitId matches any
            // unit, and optString gives an empty string for events that lack one.
            for (int j = events.size() - 1; j >= 0; j--) {
                JSONObject params = events.get(j).getJSONObject("params");
                if (events.get(j).getString("name").equals(name)
                        && (adUnitId == null || adUnitId.equals(params.optString("adUnitId")))) {
                    return params;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + name + " in " + CoreRoutes.events());
    }
}
