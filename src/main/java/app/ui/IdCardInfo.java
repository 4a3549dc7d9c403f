/*
 * A TaskRequest that carries an ID card number and a real name. Both are fixed by the constructor
 * and read back through getters.
 */
package app.ui;

import android.content.Context;

import command.core.TaskRequest;

/** 身份证验证请求 */
public class IdCardInfo extends TaskRequest {

    private String idCardNum;
    private String realName;

    public IdCardInfo(Context context, String idCardNum, String realName) {
        super(context);
        this.idCardNum = idCardNum;
        this.realName = realName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }

    public String getRealName() {
        return realName;
    }
}
