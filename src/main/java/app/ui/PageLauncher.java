/*
 * Task request, built from an Activity, naming an account page to open; setPage turns a page name
 * into an AccountType through AccountType.fromName.
 */
package app.ui;

import android.app.Activity;

import account.Account.AccountType;
import command.core.TaskRequest;

/**
 * 页面启动请求 for account system.
 */
public class PageLauncher extends TaskRequest {

    AccountType page = null;

    /**
     * Leaves page null until setPage is called.
     */
    public PageLauncher(Activity context) {
        super(context);
    }

    public PageLauncher(Activity context, String page) {
        super(context);
        this.setPage(page);
    }

    /** page that you want to open. */
    public AccountType getPage() {
        return page;
    }

    public PageLauncher setPage(String name) {
        this.page = AccountType.fromName(name);
        return this;
    }
}
