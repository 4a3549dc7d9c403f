/*
 * Defines the abstract account model. Each account reports a type constant, a JSON payload, an id,
 * a name and a token of the generic type. AccountType offers a fixed set of named constants that
 * can be turned back from their string names by reflection. getTypeName and getAuthType give
 * defaults built on what subclasses supply.
 */
package account;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class Account <AccountToken> implements AccountInfo {
    public static class AccountType {
        String name = null;

        private AccountType(String name) {
            this.name = name;
        }

        public static final AccountType googlePlayGame = new AccountType("GOOGLE_PLAY_GAME");
        public static final AccountType device = new AccountType("DEVICE");
        public static final AccountType unknown = new AccountType("UNKNOW");
        public static final AccountType oppoNet = new AccountType("OPPO_NET");
        public static final AccountType vivoNet = new AccountType("VIVO_NET");
        public static final AccountType wechat = new AccountType("WECHAT");
        public static final AccountType facebook = new AccountType("FACEBOOK");
        public static final AccountType mobile = new AccountType("MOBILE");
        public static final AccountType email = new AccountType("EMAIL");

        // Looks up the public AccountType constant with the given name, or unknown.
        public static AccountType fromName(String name) {
            // getFields yields only public fields, so the package-private name field is never
            // scanned, and the type check keeps only AccountType constants; static fields are read
            // with a null receiver.
            Field[] fields = AccountType.class.getFields();
            if (fields != null) {
                for (Field field : fields) {
                    try {
                        if(field.getType() == AccountType.class) {
                            AccountType constant = (AccountType) (field.get(null));
                            // Names compare with equals, so a null argument matches nothing; for
                            // example fromName("EMAIL") returns email.
                            if(constant != null && constant.getName().equals(name))
                                return constant;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Unmatched names, null included, resolve to unknown rather than null, so callers need
            // no null check.
            return unknown;
        }

        public String getName() {
            return name;
        }

        public static boolean isValid(AccountType t) {
            // Identity check: null and the shared unknown instance are invalid, and every other
            // constant is valid.
            return t != null && unknown != t;

        }

        public String toString() {
            return getName();
        }
    }

    public abstract AccountType getAccountType();

    public abstract JSONObject getPayload();

    public abstract String getAccountId();
    public abstract String getAccountName();

    public abstract AccountToken getAccountToken();

    public String getTypeName() {
        AccountType type = getAccountType();
        // A subclass returning null is reported under unknown's name, so this never returns null.
        type = type != null ? type : AccountType.unknown;

        return type.getName();
    }

    /**
     * Plain string constants, unlike AccountType, so fromName cannot resolve them.
     */
    public static class AuthType {
        public static final String deviceAuth = "DEVICE_AUTH";
        public static final String reloginAuth = "RELOGIN_AUTH";
        public static final String playGamesIdToken = "PLAY_GAMES_ID_TOKEN";
        public static final String oauth2 = "OAUTH_2";
        public static final String googlePlayGamesAuth = "GOOGLE_PLAY_GAMES_AUTH";
        public static final String oppoNetAuth = "OPPO_NET_AUTH";
        public static final String vivoNetAuth = "VIVO_NET_AUTH";
        public static final String wechatAuth = "WECHAT_AUTH";
        public static final String facebookAuth = "FACEBOOK_AUTH";
        public static final String mobileAuth = "MOBILE_AUTH";
        public static final String emailCodeAuth = "EMAIL_CODE_AUTH";
        public static final String emailPasswordAuth = "EMAIL_PASSWORD_AUTH";
    }

    public String getAuthType() {
        // Default for every subclass that does not override it.
        return AuthType.deviceAuth;
    }
}
