/*
 * Task request carrying an Intent plus request and result codes for launching a page; each setter
 * returns this, so values can be chained after the constructor.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import command.core.TaskRequest;

/**
 * 页面启动封装
 * <br>
 * @see #getIntent()
 */
public class ActivityLaunch extends TaskRequest {

	int requestCode;
	int resultCode;
	Intent intent;

	/**
	 * Intent stays null and both codes stay 0 until their setters run.
	 */
	public ActivityLaunch(Context context) {
		super(context);
	}
	

	public int getRequestCode() {
		return requestCode;
	}


	/**
	 * 要启动的页面Intent
	 */
	public Intent getIntent() {
		return intent;
	}
	
	public ActivityLaunch setIntent(Intent intent) {
		this.intent = intent;
		return this;
	}


	public ActivityLaunch setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}


	public int getResultCode() {
		return resultCode;
	}


	public ActivityLaunch setResultCode(int resultCode) {
		this.resultCode = resultCode;
		return this;
	}
	
}
