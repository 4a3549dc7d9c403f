/*
 * Chooses which account type to log in with, tries that login, and falls back to a device login if
 * it fails or is cancelled. doLogin first rejects a missing Activity, a login disabled by config,
 * or a missing distributor. It then derives a preferred bind type from the distributor, a stored
 * WeChat openid, the requested start page and Google Play services. That type is merged with the
 * last login type before loginAdditionAccount is called. After a successful fallback device login
 * it may bind the preferred type, and that bind's result is only logged.
 */
package com.branelin.sdk.commond.task;

import android.app.Activity;
import android.content.Context;

import account.Account;
import account.LoginManager;
import command.core.TaskRequest;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.google.android.gms.common.GoogleApiAvailability;
import com.branelin.core.info.BranelinSDKError;
import config.ConfigManager;
import app.ui.PageLauncher;
import session.LoginResult;

public class LoginTask extends SdkInitGuardedTask {

    @Override
    protected boolean validate(TaskRequest params, BranelinSDKError error) {
        return validate((PageLauncher) params, error);
    }

    protected boolean validate(PageLauncher page, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(TaskRequest params, final Completer completer) {
        doLogin((PageLauncher) params, completer);
    }

    @Override
    public String getTaskName() {
        return "CmdLogin";
    }

    protected void doLogin(final PageLauncher params, final Completer completer) {
        LogUtil.e("testLog CmdLogin start");
        if (params.getContext() == null || !(params.getContext() instanceof Activity)) {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("contextError")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // When KEY_DISABLE_LOGIN is true, login stops with 10050 before any distributor logic;
        // false is passed as the default.
        boolean disableLogin = ConfigManager.get(ConfigManager.ConfigKey.KEY_DISABLE_LOGIN,
                false,
                params.getContext());
        if (disableLogin) {
            LogUtil.d("testLog CmdLogin---disable login");
            completer.fail(BranelinSDKError.newBuilder(10050).setMessage("SDKNotAllowLogin")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        String distributor = ConfigManager.get(ConfigManager.ConfigKey.KEY_DISTRIBUTOR, params.getContext());
        // An empty distributor is allowed here and is handled like GOOGLE_PLAY further down; only
        // null fails.
        if (distributor == null) {
            completer.fail(BranelinSDKError.newBuilder(4).setMessage("distributor is " +
                    "null")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        String distributorPrefix = "";
        // The prefix is the text before the first colon, taken only when that colon is not the
        // first character. JUAOS:x gives JUAOS, while :x and OPPO give an empty prefix.
        if (distributor.indexOf(':') > 0) {
            distributorPrefix = distributor.split(":")[0];
        }
        boolean googleServiceValid = false;
        // Play services are checked only for GOOGLE_PLAY or a JUAOS prefix, and for every other
        // distributor googleServiceValid stays false. A result of 0 means the services are usable.
        if (distributor.equals("GOOGLE_PLAY") || distributorPrefix.equals("JUAOS")) {
            googleServiceValid = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(params.getContext()) == 0;
            LogUtil.e("Check whether Google services are normal:" + googleServiceValid);
        }

        final Activity activity = (Activity) params.getContext();
        // 初始为上次登录的账号类型
        Account.AccountType loginType = LoginManager.getInstance()
                .getLastLoginType(activity);

        Account.AccountType startLoginType = params.getPage();
        LogUtil.e("startLoginType:" + startLoginType);

        // A non-null client id is what makes googlePlayGame the preferred bind type on Google
        // distributors.
        String googlePlayClientId = ConfigManager.get(ConfigManager.ConfigKey
                .KEY_GOOGLE_PLAY_GAMES_CLIENT_ID, params.getContext());
        Account.AccountType bindLoginType = Account.AccountType.device;
        // On other distributors, OPPO maps to oppoNet and VIVO to vivoNet. CHN_ANDROID or a JUA
        // prefix maps to wechat only if an openid is stored or the start page is wechat. Any other
        // name keeps device. The JUA test compares the whole prefix, so JUA:x matches, while
        // JUAOS:x was already sent to the other branch.
        if (distributor.length() != 0 && !distributor.equals("GOOGLE_PLAY") && !distributorPrefix.equals("JUAOS")) {
            if (distributor.equals("OPPO")) {
                bindLoginType = Account.AccountType.oppoNet;
            } else if (distributor.equals("VIVO")) {
                bindLoginType = Account.AccountType.vivoNet;
            } else if (distributor.equals("CHN_ANDROID") || distributorPrefix.equals("JUA")) {
                String openId = params.getContext()
                        .getSharedPreferences("wechat_login", Context.MODE_PRIVATE)
                        .getString("openid", "");
                if (!StringUtil.isBlank(openId) || startLoginType == Account.AccountType.wechat) {
                    bindLoginType = Account.AccountType.wechat;
                }
            }
        } else {
            // For GOOGLE_PLAY, a JUAOS prefix or an empty distributor, the default is device. A
            // configured client id gives googlePlayGame, or facebook when the start page is also
            // facebook.
            bindLoginType = Account.AccountType.device;
            if (googlePlayClientId != null) {
                bindLoginType = Account.AccountType.googlePlayGame;
                if (startLoginType == Account.AccountType.facebook) {
                    bindLoginType = Account.AccountType.facebook;
                }
            }
        }
        // This copy is downgraded to device when it is googlePlayGame and Play services are
        // unusable. bindLoginType itself keeps the value from before the downgrade for the tests
        // below.
        Account.AccountType finalBindLoginType = bindLoginType;
        /**
         * 未安装google service的设备不提示googlePlayGame登录
         */
        if (!googleServiceValid && finalBindLoginType == Account.AccountType.googlePlayGame) {
            finalBindLoginType = Account.AccountType.device;
        }

        // If the downgraded type passes isValid, loginType takes bindLoginType. Otherwise the last
        // login type is kept when it passes. If neither passes, finalBindLoginType is used when
        // bindLoginType passes, and device when it does not.
        if (Account.AccountType.isValid(finalBindLoginType)) {
            loginType = bindLoginType;
        } else if (!Account.AccountType.isValid(loginType)) {
            if (Account.AccountType.isValid(bindLoginType)) {
                loginType = finalBindLoginType;
            } else {
                loginType = Account.AccountType.device;
            }
        }

        /**
         * 未安装google service的设备不提示googlePlayGame登录
         */
        if (!googleServiceValid && loginType == Account.AccountType.googlePlayGame) {
            // The choice above copies bindLoginType, not finalBindLoginType. With GOOGLE_PLAY, a
            // client id and no Play services, loginType can become googlePlayGame there (when
            // isValid accepts device) and is turned back to device here.
            loginType = Account.AccountType.device;
        }

        // This picks the type to bind after a fallback device login. It stays unchanged only when
        // loginType is device and bindLoginType passes isValid. Otherwise it becomes
        // finalBindLoginType when loginType is unknown, or is device with a valid
        // finalBindLoginType, and becomes loginType itself in every other case.
        if (Account.AccountType.device != loginType || !Account.AccountType.isValid(bindLoginType)) {
            if (Account.AccountType.device == loginType && Account.AccountType.isValid(finalBindLoginType)
                    || loginType == Account.AccountType.unknown) {
                bindLoginType = finalBindLoginType;
            } else {
                bindLoginType = loginType;
            }
        }

        LogUtil.e("finalBindLoginType:" + bindLoginType);
        // These locals are never reassigned, so the anonymous callbacks can capture them;
        // bindLoginType is reassigned above and could not be captured directly.
        boolean finalGoogleServiceValid = googleServiceValid;
        Account.AccountType fallbackBindType = bindLoginType;
        LoginManager.getInstance()
                .loginAdditionAccount(activity, loginType, false, null, new LoginManager.LoginCallback() {
                    @Override
                    public void onSucceed(LoginResult loginResult) {
                        LogUtil.i("CmdLogin---loginAdditionAccount---onSucceed");
                        completer.complete(loginResult);
                    }

                    @Override
                    public void onFail(BranelinSDKError errorCode) {
                        LogUtil.e("CmdLogin---loginAdditionAccount---onFail:" + errorCode.toString());
                        int code = errorCode.getDomainCode();
                        // Domain code 5001 also clears the stored WeChat openid, so a later
                        // doLogin no longer prefers wechat unless the start page asks for it.
                        if (code == 5001) {
                            params.getContext()
                                    .getSharedPreferences("wechat_login", Context.MODE_PRIVATE)
                                    .edit()
                                    .remove("openid")
                                    .commit();
                        }
                        // Every failure, whatever its code, falls back to a device login, and only
                        // that login's outcome reaches the completer.
                        LoginManager.getInstance()
                                .loginByDevice(activity, new LoginManager.LoginCallback() {
                                    @Override
                                    public void onSucceed(LoginResult loginResult) {
                                        LogUtil.i("CmdLogin---loginDeviceAccount---onSucceed");
                                        // The completer finishes before the bind starts, so the
                                        // bind result never changes the task's outcome.
                                        completer.complete(loginResult);
                                        // && binds tighter than ||, so the Play services
                                        // requirement applies only to googlePlayGame. oppoNet,
                                        // vivoNet, facebook and wechat are bound without it, and
                                        // device or any other type is not bound.
                                        if (finalGoogleServiceValid && fallbackBindType == Account.AccountType.googlePlayGame
                                                || fallbackBindType == (Account.AccountType.oppoNet)
                                                || fallbackBindType == (Account.AccountType.vivoNet)
                                                || fallbackBindType == (Account.AccountType.facebook)
                                                || fallbackBindType == Account.AccountType.wechat) {
                                            LoginManager.getInstance()
                                                    .bindAdditionAccount(activity, fallbackBindType, new
                                                            LoginManager
                                                                    .BindCallback() {
                                                        @Override
                                                        public void onSucceed() {
                                                            LogUtil.i("CmdLogin---bindAdditionAccount---onSucceed");
                                                        }

                                                        @Override
                                                        public void onFail(BranelinSDKError errorCode) {
                                                            LogUtil.e("CmdLogin---bindAdditionAccount---onFail" + errorCode
                                                                    .toString());
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            LogUtil.e("CmdLogin---bindAdditionAccount---onCancel");
                                                        }
                                                    });
                                        }
                                    }

                                    @Override
                                    public void onFail(BranelinSDKError errorCode) {
                                        LogUtil.e("CmdLogin---loginDeviceAccount---onFail:" + errorCode.toString());
                                        completer.fail(errorCode);
                                    }

                                    @Override
                                    public void onCancel() {
                                        LogUtil.e("CmdLogin---loginDeviceAccount---onCancel");
                                        completer.fail(BranelinSDKError.newBuilder(2).setMessage("cancel")
                                                .setDomain("SDKErrorDomainSDKClient").build());
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.e("CmdLogin---loginAdditionAccount---onCancel");
                        // A cancelled login also falls back to a device login, but no extra bind
                        // follows on this path.
                        LoginManager.getInstance()
                                .loginByDevice(activity, new LoginManager.LoginCallback() {
                                    @Override
                                    public void onSucceed(LoginResult loginResult) {
                                        completer.complete(loginResult);
                                    }

                                    @Override
                                    public void onFail(BranelinSDKError errorCode) {
                                        completer.fail(errorCode);
                                    }

                                    @Override
                                    public void onCancel() {
                                        completer.fail(BranelinSDKError.newBuilder(2).setMessage("cancel")
                                                .setDomain("SDKErrorDomainSDKClient").build());
                                    }
                                });
                    }
                });
    }
}
