/*
 * Receives the outcome of a WeChat sign-in: an auth code, a failure message, or a cancel.
 */
package com.branelin.sdk.login.wechat;

/**
 * WeChat's answer to a sign-in request, handed on by wxapi.WXEntryActivity.
 */
public interface WeChatLoginCallback {

    void onWeChatLoginAuthSuccess(String code);

    void onWeChatLoginAuthFailure(String msg);

    void onWeChatLoginAuthCancel();
}
