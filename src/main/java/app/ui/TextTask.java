/*
 * Task request holding one text string fixed at construction and read through getText.
 */
package app.ui;

import android.content.Context;

import command.core.TaskRequest;

/** 文本任务 */
public class TextTask extends TaskRequest {

    private String text;

    public TextTask(Context context, String text) {
        super(context);
       this.text = text;
    }

    public String getText() {
        return text;
    }
}
