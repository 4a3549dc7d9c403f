package app.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口协议
 */
/*
 data: {
    state: {
      code: 0,
      msg: 'ok'
    },
    data: {}
  }
*/
public class Response {
    /**
     * Unset until setStatus runs. toString writes the "state" key from status.toJson, and leaves it
     * out while status is unset.
     */
    ResultStatus status; // 请求结果状态
    /**
     * Kept as a string, so toString writes data as a JSON string, not a nested object.
     */
    String data = ""; // 响应业务数据

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * A failed put is printed and that key is left out of the output.
     */
    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("state", status == null ? null : status.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
