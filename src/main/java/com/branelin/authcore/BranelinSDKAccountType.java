/*
 * Defines a closed set of account-type constants, each holding the name used in login data, and
 * maps names back to those constants. The constructor is private, so the seven public static
 * instances are the only ones, and callers can compare types with ==. parse scans the class's
 * public fields by reflection and returns the constant whose name matches exactly.
 */
package com.branelin.authcore;

import com.base.IPublic;

import java.lang.reflect.Field;

public class BranelinSDKAccountType implements IPublic {
    public static final BranelinSDKAccountType Google = new BranelinSDKAccountType("GOOGLE_PLAY_GAME");
    public static final BranelinSDKAccountType Device = new BranelinSDKAccountType("DEVICE");
    public static final BranelinSDKAccountType WeChat = new BranelinSDKAccountType("WECHAT");
    public static final BranelinSDKAccountType Facebook = new BranelinSDKAccountType("FACEBOOK");
    public static final BranelinSDKAccountType Mobile = new BranelinSDKAccountType("MOBILE");
    public static final BranelinSDKAccountType Email = new BranelinSDKAccountType("EMAIL");
    /**
     * This is the fallback parse returns for any unmatched name, including null or an empty
     * string.
     */
    public static final BranelinSDKAccountType Unknow = new BranelinSDKAccountType("UNKNOW");

    String name = null;

    private BranelinSDKAccountType(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static BranelinSDKAccountType parse(String name){
        Field[] fields = BranelinSDKAccountType.class.getFields();
        BranelinSDKAccountType result = Unknow;

        if(fields!=null){
            for(Field f:fields){
                try {
                    if(f.getType()==BranelinSDKAccountType.class){
                        BranelinSDKAccountType type = (BranelinSDKAccountType)f.get(null);
                        if(type!=null&&type.getName().equals(name))return type;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }

        return result;
    }

    @Override
    public String toString() {
        return getName();
    }
}
