/*
 * Holds the outcome of a WeChat login as an Account. The open id is reported as the account name
 * and the second constructor argument as the account id. The token is always an empty string and
 * the payload is always a new empty JSON object.
 */
package com.branelin.sdk.login.wechat;

import account.Account;
import org.json.JSONObject;

public class WeChatAuthResult extends Account {

    private String openId;
    private String extraInfo;
    @Override
    public Object getAccountToken() {
        return getEmptyValue();
    }

    /**
     * The login manager always passes null for extraInfo, so getAccountId returns null on every
     * account it builds.
     */
    public WeChatAuthResult(String appOpenId,String extraInfo) {
        this.openId = appOpenId;
        this.extraInfo = extraInfo;
    }

    @Override
    public AccountType getAccountType() {
        return AccountType.wechat;
    }

    @Override
    public JSONObject getPayload() {
        return new JSONObject();
    }

    @Override
    public String getAccountName() {
        return openId;
    }

    @Override
    public String getAccountId() {
        return extraInfo;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public String getAuthType() {
        return "WECHAT_AUTH";
    }

    public String getEmptyValue() {
        return "";
    }
}
