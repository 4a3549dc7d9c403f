/*
 * Task request holding a text; the constructor overwrites the empty default with its argument,
 * null included.
 */
package app.ui;

import android.content.Context;

import command.core.TaskRequest;

/**
 * Label text task
 */
public class Label extends TaskRequest {

    String text = "";

    public Label(Context context, String text) {
        super(context);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
