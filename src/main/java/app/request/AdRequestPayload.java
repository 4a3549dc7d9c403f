package app.request;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class AdRequestPayload {

    @SerializedName("")
    private String type;

    @SerializedName("")
    private String signal = null;

    /**
     * Starts as an empty map, so getHeaders never returns null unless setHeaders is given null.
     */
    @SerializedName("")
    private Map<String, String> headers = new HashMap<>();

    @SerializedName("")
    private Map<String, String> extras = new HashMap<>();

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }

    public Map<String, String> getHeaders() {
        // Returns the held map itself, so callers can add entries to the payload in place.
        return headers;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getExtras() {
        // Also the live map, changed in place by callers.
        return extras;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

}
