/*
 * Holds a protocol status code and message and renders them as a JSONObject with keys code and
 * msg; Response.toString nests that object under state.
 */
package app.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultStatus {
    /**
     * Starts at -1, so RequestSender.isSuccess treats a status whose code was never set as
     * failure.
     */
    int code = -1; // 状态码
    String msg = ""; // 状态消息描述

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
