/*
 * Task request wrapping a caller's map of extras; the map is stored by reference, so later changes
 * by the caller show through getExtras.
 */
package app.ui;

import android.content.Context;

import command.core.TaskRequest;

import java.util.Map;

/**
 * 附加任务(包含透传数据)
 *
 * @see #getExtras()
 */
public class ExtrasTask extends TaskRequest {

    Map<String, Object> extras = null;

    public ExtrasTask(Context context, Map<String, Object> extras) {
        super(context);
        this.extras = extras;
    }

    /** 透传数据 */
    public Map<String, Object> getExtras() {
        return extras;
    }
}
