package com.branelin.authcore;

import com.base.IPublic;

/**
 * Fields are package-private so that BranelinSDKLinkedAccount can fill them directly while
 * parsing. The nickname is set only there and has no getter.
 */
public class BranelinSDKThirdPartyAccount implements IPublic {

    BranelinSDKAccountType type;
    String id;
    String nickname;

    public BranelinSDKAccountType getType(){
        return type;
    }
    public String getId(){
        return id;
    }



    /**
     * build returns the same instance every time. Setters called after build change the object
     * that was already returned, and nickname stays null.
     */
    public static class Builder{
        BranelinSDKThirdPartyAccount account = new BranelinSDKThirdPartyAccount();
        public Builder setType(BranelinSDKAccountType type){
            account.type = type;
            return this;
        }

        public Builder setId(String id){
            account.id = id;
            return this;
        }

        public BranelinSDKThirdPartyAccount build(){
            return account;
        }
    }

}
