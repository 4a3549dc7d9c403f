/*
 * Task request pairing a boolean flag with a text, both fixed at construction; CaptionedTask and
 * ShareContent extend it.
 */
package app.ui;

import android.content.Context;

import command.core.TaskRequest;

/**
 * 带标记文本任务
 */
public class FlaggedTextTask extends TaskRequest {

	private boolean flagged;
	private String text;
	

	public FlaggedTextTask(Context context, boolean flagged, String text) {
		super(context);
		this.flagged = flagged;
		this.text = text;
	}

	public boolean isFlagged() {
		return flagged;
	}


	public String getText() {
		return text;
	}
	
}
