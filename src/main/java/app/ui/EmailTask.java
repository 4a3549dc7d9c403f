/*
 * Task request holding one email string fixed at construction and read back through getEmail.
 */
package app.ui;

import android.content.Context;

import command.core.TaskRequest;

/** 邮箱任务 */
public class EmailTask extends TaskRequest {

    private String email;

    public EmailTask(Context context, String email) {
        super(context);
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
