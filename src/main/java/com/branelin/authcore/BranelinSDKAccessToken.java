package com.branelin.authcore;

import com.base.IPublic;
import com.base.log.config.ApplicationContextHolder;

import session.JsonReceiver;
import session.JsonBinder;

import account.Account;
import account.LoginManager;

import session.AccountStore;
import session.LoginResult;

import java.util.Map;

import org.json.JSONObject;

/**
 * Instances come only from parse, because the constructor is private.
 */
public class BranelinSDKAccessToken implements IPublic, JsonReceiver{
    private BranelinSDKAccessToken(){}

    private String accountID;
    private String sessionToken;
    private BranelinSDKLinkedAccount linkedAccount;
    private String lastLoginTimestamp;

    private String currentNickName;


    public static BranelinSDKAccessToken currentAccessToken(){
        // Returns null when there is no current account, since parse maps a null result to null.
        return parse(AccountStore.get(null).getCurrentAccount());
    }

    public static BranelinSDKAccessToken parse(LoginResult loginResult){
        if(loginResult==null)return null;
        BranelinSDKAccessToken token = new BranelinSDKAccessToken();
        JsonBinder.bind(token, loginResult);
        return token;
    }

    public String getAccountID() {
        return accountID;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public BranelinSDKLinkedAccount getLinkedAccount() {
        return linkedAccount;
    }

    public String getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    public String getNickName(){
        return currentNickName;
    }


    @Override
    public void onGetData(JSONObject root, Map<String, Object> hints) {
        if(root==null)return;
        // Each optString falls back to the field's current value, so keys missing from root leave
        // earlier values in place.
        accountID = root.optString("game_account_id", accountID);
        sessionToken = root.optString("session_token", sessionToken);
        lastLoginTimestamp = root.optString("last_login_time", lastLoginTimestamp);

        // The linked accounts are rebuilt from root on every call, not merged with the previous
        // ones.
        linkedAccount = new BranelinSDKLinkedAccount();
        linkedAccount.onGetData(root, hints);

        // The nickname comes from the parsed account's entry whose account name equals the last
        // login type's name. If several entries match, the last one wins. If none match, or there
        // is no last login type, the field keeps its previous value, which is null on a fresh
        // token.
        LoginResult parsed = LoginResult.fromJson(root.toString());
        Account.AccountType lastLoginType = LoginManager.getInstance().getLastLoginType(ApplicationContextHolder.get());
        if(parsed==null||lastLoginType==null)return;
        for(LoginResult.Entry e:parsed.getEntries()){
            if(e.getAccount().getName()
                    .equals(lastLoginType.getName()))
                currentNickName = e.getNickName();
        }
    }
}
