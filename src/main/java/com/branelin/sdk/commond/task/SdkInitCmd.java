/*
 * Runs the SDK's one-time startup: it records the content version, checks the config file, starts
 * ads and optional Toutiao analytics, fetches online parameters and starts payment setup.
 * performInit does the synchronous checks and setup, then calls fetchOnlineParams. That method
 * waits for FingerInfo, builds a device, package and SDK description with buildNetworkParams, and
 * posts it to DataGetApi. A successful reply is parsed into static settings held by other classes,
 * and an APK update check then runs on the main thread. Only when that check continues does
 * InitCallback set the static initialized flag and complete the task; any error ends in
 * completer.fail.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;
import android.text.TextUtils;

import app.api.DataGetApi;
import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.network.HeaderManager;
import com.base.util.JsonUtil;
import com.base.util.LauncherUtil;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.WebUtil;
import com.lansania.common.LansaNia;
import com.mopub.MopubCocosPlugin;
import com.mopub.MopubUnityPlugin;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.branelin.BraneLinSDK;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.apkupdate.ApkUpdateManager;
import com.branelin.sdk.customer.CustomerUnreadManager;
import com.branelin.sdk.customer.CustomerWebController;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.rating.RatingActivity;
import command.core.Task;
import config.ConfigManager;
import config.DeviceInfoManager;
import config.PackageInfoManager;
import retrofit2.Call;
import app.ui.CodeHolder;
import app.ui.ExtrasTask;
import app.request.Response;
import app.request.RequestSender;
import service.ApiFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitCmd extends InitRequiredTask<ExtrasTask, CodeHolder> {
    static boolean loggingEnabled = false;
    /**
     * Static, so it is shared by every SdkInitCmd instance. It becomes true only in onInitSuccess,
     * and once true, later runs complete immediately without repeating any setup. Failed runs
     * leave it false, so init can be attempted again.
     */
    static boolean initialized = false;
    /**
     * Lets fetchOnlineParams report back to performInit without knowing about the task's
     * completer.
     */
    interface InitCallback{
        void onInitSuccess();
        void onInitError(BranelinSDKError error);
    }

    @Override
    protected boolean validate(ExtrasTask request, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(ExtrasTask request, Task<ExtrasTask, CodeHolder>.Completer completer) {
        performInit(request, completer);
    }

    protected void performInit(ExtrasTask request, final Task<ExtrasTask, CodeHolder>.Completer completer) {
        LogUtil.i("testLog CmdSdkInit start");
        LogUtil.e("Branelin SDK is debug mode:false");
        // Checked before the context, so a repeat call after a successful init succeeds even when
        // its context is null.
        if (initialized) {
            completer.complete(new CodeHolder("CmdSdkInitFinish"));
            return;
        }
        if (request.getContext() == null) {
            completer.fail(BranelinSDKError.newBuilder(10022)
                    .setMessage("Context is null")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // The version from the request's extras is stored first and then put into the shared
        // headers as cp_content_version. This happens before the online-params request below is
        // sent.
        PackageInfoManager.getInstance().setVersion(request.getExtras());
        //http commond headers:cp_content_version
        HeaderManager.getInstance().putHeader("cp_content_version", PackageInfoManager.getInstance().getVersion());
        //检查配置文件是否存在
        boolean exist = ConfigManager.checkConfigFile(request.getContext());
        // Nothing else can be read without the config file, so init fails with 10022 before ads,
        // analytics or any network call.
        if (!exist) {
            completer.fail(BranelinSDKError.newBuilder(10022)
                    .setMessage("SdkConfigFileError")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        // SDK init
        final Context context = request.getContext();

        // ads
        final String appId = ConfigManager.get(ConfigManager.ConfigKey.KEY_GAMEID, context);
        // The Unity and Cocos ad callbacks are set only when the matching plugin already holds an
        // activity.
        if (MopubUnityPlugin.mActivity != null)
            LansaNia.setUnityAdsCallBack();
        if (MopubCocosPlugin.mActivity != null)
            LansaNia.setCocosAdsCallBack();
        // Ads start with the configured game id and the device's Puid, and every ad event is
        // passed on to BranelinSDKEvents as a custom event.
        BraneLinSDK.initAds(context, appId, Puid.getPuid(context),
                new LansaNia.AdsEventInterface() {
                    @Override
                    public void onEvent(String eventName, Map params) {
                        BranelinSDKEvents.logCustomEvent(eventName,params);
                    }
                });
        try {
            //初始化toutiao参数
            String aidStr = ConfigManager.get(ConfigManager.ConfigKey.KEY_TOUTIAO_MOBILE_APPID,context);
            String channelStr = ConfigManager.get(ConfigManager.ConfigKey.KEY_TOUTIAO_CHANNEL,context);
            String appnameStr = ConfigManager.get(ConfigManager.ConfigKey.KEY_TOUTIAO_APPNAME,context);
            // TeaAgent starts only when all three settings are non-empty. A non-numeric app id
            // makes parseInt throw; the catch below prints it and init carries on without Toutiao.
            if(!TextUtils.isEmpty(aidStr) && !TextUtils.isEmpty(channelStr) && !TextUtils.isEmpty(appnameStr)) {
                TeaAgent.init(TeaConfigBuilder.create(context)
                        .setAppName(appnameStr)
                        .setChannel(channelStr)
                        .setAid(Integer.parseInt(aidStr))
                        .createTeaConfig());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // fetch online params
        fetchOnlineParams(request.getContext(), new InitCallback() {
            @Override
            public void onInitSuccess() {
                // Set first, before the launcher hook and the unread-message polling start. Any
                // later call then short-circuits at the initialized check.
                initialized = true;
                LauncherUtil.onLauncher(context);
                CustomerUnreadManager.getInstance().startPolling();
                completer.complete(new CodeHolder("CmdSdkInitFinish"));
            }

            @Override
            public void onInitError(BranelinSDKError error) {
                completer.fail(error);
            }
        });

        //支付SDK启动初始化操作
        if (!ConfigManager.get(ConfigManager.ConfigKey.KEY_DISABLE_PURCHASE, false, request.getContext())) {
            BranelinSDKPaymentManager.getInstance().SDKPaymentInit(context);
        }
    }

    /**
     * 从服务器端获取游戏配置参数
     */
    private void fetchOnlineParams(final Context context, final InitCallback listener) {
        // Logged for every fetch, before the finger lookup or any network work.
        BranelinSDKEvents.logSDKInfo("BranelinSdkInitStart", new BranelinSDKModuleInfo("sdk", "sdkinit"));

        // The request waits for FingerInfo, so the idfa header taken from the Android id is in the
        // header map before it is read for the request.
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo finger) {
                HeaderManager.getInstance().putHeader("idfa", finger.getAndroid_id(context));
                //获取在线参数
                final JSONObject networkParam = buildNetworkParams(context);
                // buildNetworkParams returns null only for a null context, and that case becomes
                // 10022 in the client domain.
                if (networkParam == null) {
                    if (null != listener) {
                        listener.onInitError(BranelinSDKError.newBuilder(10022)
                                .setMessage("getNetworkParamError")
                                .setDomain("SDKErrorDomainSDKClient")
                                .build());
                    }
                    return;
                }
                LogUtil.d("testLog" + "networkParam:" + networkParam.toString());
                // The trailing 3 goes to RequestSender with this callback, as in the subscription
                // query.
                RequestSender.getInstance().execute(ApiFactory.getInstance().create(DataGetApi.class)
                                .request(HeaderManager.getInstance().getHeadersMap(), networkParam.toString()),
                        new RequestSender.RetryCallback<Response>() {

                            @Override
                            public void onResponse(Call<Response> call, final retrofit2.Response<Response> response) {
                                if (response.isSuccessful()) {
                                    // The success event is logged before parsing, so it is sent
                                    // even if the data turns out to be malformed.
                                    if (RequestSender.isSuccess(response.body().getStatus())) {
                                        BranelinSDKEvents.logSDKInfo("BranelinSdkInitSucceed", new BranelinSDKModuleInfo("sdk", "sdkinit"));
                                        try {
                                            //解析地区、社群、评分等在线参数
                                            JSONObject dataInfo = new JSONObject(response.body().getData());
                                            if (dataInfo.has("open_params")) {
                                                JSONObject openParams = dataInfo.getJSONObject("open_params");
                                                if (openParams.has("social")) {
                                                    JSONObject social = openParams.getJSONObject("social");
                                                    BranelinSDKCore.addChatGroupUrl = social.optString("addChatGroupUrl");
                                                } else {
                                                    LogUtil.e("OpenParams no exit social:" + response.body().getData());
                                                }
                                                if (openParams.has("askRating")) {
                                                    JSONObject askRating = openParams.getJSONObject("askRating");
                                                    if (askRating.has("isEnableRating")) {
                                                        // Boolean.parseBoolean treats only "true", in any
                                                        // letter case, as true; "1", "yes" or an empty
                                                        // string turn rating off.
                                                        RatingActivity.isEnableRating = Boolean.parseBoolean(askRating.optString("isEnableRating"));
                                                    }
                                                    if (askRating.has("rating_pgk")) {
                                                        RatingActivity.ratingPkg = askRating.optString("rating_pgk");
                                                    }
                                                }

                                                if (openParams.has("customer_system_enable")) {
                                                    // getBoolean accepts a JSON boolean or the strings
                                                    // "true" and "false". Any other value throws and
                                                    // ends the parsing at this point.
                                                    CustomerWebController.setEnabled(openParams.getBoolean("customer_system_enable"));
                                                }
                                            }
                                            // region sits at the top level of the data, so it is
                                            // read even when open_params is absent.
                                            if (dataInfo.has("region")) {
                                                BranelinSDKCore.getInstance().setRegion(dataInfo.getString("region"));
                                            }
                                            if (dataInfo.has("ingame_params")) {
                                                // The object is passed to JsonUtil as a string and
                                                // comes back as a key/value map before being stored.
                                                BraneLinSDK.setInGameOnlineParams(JsonUtil.parseKeyAndValueToMap(dataInfo.getJSONObject("ingame_params").toString()));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        LogUtil.i("region:" + BranelinSDKCore.getInstance().getRegion() +
                                                "---addChatGroupUrl:" + BranelinSDKCore.addChatGroupUrl);
                                        //解析游戏检查更新参数
                                        // The reply arrives on the RequestSender thread; the update dialogs need the main thread.
                                        ThreadUtil.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The update check receives the full raw data string
                                                // rather than the parsed object. Init succeeds only
                                                // through onContinue.
                                                ApkUpdateManager.create().checkUpdate(context, response.body().getData(), new ApkUpdateManager.UpdateListener() {

                                                    @Override
                                                    public void onContinue() {
                                                        if (null != listener) {
                                                            listener.onInitSuccess();
                                                        }
                                                    }

                                                    // Empty, so this path neither sets initialized nor
                                                    // completes or fails the task.
                                                    @Override
                                                    public void onPrompted() {

                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // The analytics event and the listener's error are built
                                        // separately. The event carries a fixed cause, while the
                                        // listener gets the server's status code and message,
                                        // falling back to the HTTP code when the body has no
                                        // status.
                                        HashMap params = new HashMap<>();
                                        params.put("error", "BranelinSdkInitFail");
                                        BranelinSDKEvents.logSDKError("BranelinSdkInitFail", params,
                                                BranelinSDKError.newBuilder(10014)
                                                        .setMessage("onLineParamNetworkError")
                                                        .setCause(new Exception("response not success state"))
                                                        .setDomain("SDKErrorDomainSDKServer")
                                                        .build(), new BranelinSDKModuleInfo("sdk", "sdkinit"));
                                        if (null != listener) {
                                            listener.onInitError(BranelinSDKError.newBuilder(10014)
                                                    .setMessage("onLineParamNetworkError")
                                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    }
                                } else {
                                    // For an HTTP failure the logged event uses 10014, while the
                                    // listener receives 10013 with the HTTP code and the body's
                                    // toString.
                                    HashMap params = new HashMap<>();
                                    params.put("error", "BranelinSdkInitFail");
                                    BranelinSDKEvents.logSDKError("BranelinSdkInitFail", params,
                                            BranelinSDKError.newBuilder(10014)
                                                    .setMessage("onLineParamNetworkError")
                                                    .setCause(new Exception("response not success"))
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build(), new BranelinSDKModuleInfo("sdk", "sdkinit"));
                                    if (null != listener) {
                                        listener.onInitError(BranelinSDKError.newBuilder(10013)
                                                .setMessage("onLineParamNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());

                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<Response> call, Throwable t) {
                                // Transport failure: both the logged event and the listener's
                                // error use 10012, with the Throwable as cause.
                                t.printStackTrace();
                                HashMap params = new HashMap<>();
                                params.put("error", "BranelinSdkInitFail");
                                BranelinSDKEvents.logSDKError("BranelinSdkInitFail", params,
                                        BranelinSDKError.newBuilder(10012)
                                                .setMessage("onLineParamNetworkError")
                                                .setCause(t)
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build(), new BranelinSDKModuleInfo("sdk", "sdkinit"));
                                if (null != listener) {
                                    listener.onInitError(BranelinSDKError.newBuilder(10012)
                                            .setMessage("onLineParamNetworkError")
                                            .setCause(t)
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }

                            // Left empty; only onResponse and onFailure reach the listener.
                            @Override
                            public void onError(Call<Response> call, Throwable t, int remain) {

                            }

                            @Override
                            public long getDelay(int remain) {
                                // A fixed 5000 ms for every value of remain.
                                return 5 * 1000;
                            }
                        },
                        3);
            }
        });
    }

    /**
     * Returns null only for a null context. Each section is put in its own try block, so a
     * JSONException in one still leaves the others in the body. For example, if sdk_info fails,
     * the device, package, pub and timestamp fields are still sent.
     */
    private JSONObject buildNetworkParams(Context context) {
        if (context == null) {
            return null;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("device_info", DeviceInfoManager.getInstance().getDeviceInfo(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            params.put("sdk_info", ConfigManager.getSdkInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            params.put("package_info", PackageInfoManager.getInstance().getPackageInfo(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            params.put("pub_info", ConfigManager.getPubInfo(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Whole seconds, as in the other request bodies.
            params.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Applied last, after every field including the timestamp, so whatever it does covers the
        // complete body.
        WebUtil.encryptSHA256(params);
        return params;
    }

    @Override
    public String getTaskName() {
        return "CmdSdkInit";
    }


}
