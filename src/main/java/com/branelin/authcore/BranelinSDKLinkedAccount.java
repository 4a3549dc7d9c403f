/*
 * Turns the link_accounts array of a login JSON object into a list of third-party accounts and
 * looks them up by type. onGetData builds a fresh list and swaps it in at the end, so each call
 * replaces the old contents, and a missing array leaves the list empty. Lookups compare constants
 * by identity, which works because parse returns the shared constants.
 */
package com.branelin.authcore;

import com.base.IPublic;

import session.JsonReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranelinSDKLinkedAccount implements IPublic, JsonReceiver {

    List<BranelinSDKThirdPartyAccount> accounts = new ArrayList<>();

    public BranelinSDKThirdPartyAccount getAccountWithType(BranelinSDKAccountType type){
        if(type!=null&&accounts!=null){
            for(BranelinSDKThirdPartyAccount account:accounts){
                if(account.getType() == type)return account;
            }

        }

        return null;
    }

    @Override
    public void onGetData(JSONObject root, Map<String, Object> hints) {
        if(root==null)return;

        JSONArray rawAccounts = root.optJSONArray("link_accounts");
        List<BranelinSDKThirdPartyAccount> newAccounts = new ArrayList<>();
        if(rawAccounts!=null){

            int len = rawAccounts.length();
            Object element = null;
            for(int i=0;i<len;i++){
                element = rawAccounts.opt(i);
                if(element!=null&&element instanceof JSONObject){
                    BranelinSDKThirdPartyAccount account = new BranelinSDKThirdPartyAccount();
                    JSONObject rawAccount = (JSONObject)element;
                    // A missing or unknown type string parses to Unknow, so the entry stays in the
                    // list and only a lookup for Unknow finds it.
                    account.type = BranelinSDKAccountType.parse(rawAccount.optString("type", ""));
                    account.id = rawAccount.optString("id", "");
                    account.nickname = rawAccount.optString("nickname","");
                    newAccounts.add(account);
                }
            }

        }
        accounts = newAccounts;

    }
}
