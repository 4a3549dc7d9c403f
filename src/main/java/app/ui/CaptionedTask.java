package app.ui;

import android.content.Context;

/**
 * 带头文本任务
 */
public class CaptionedTask extends FlaggedTextTask {

    private String caption;

    /**
     * text becomes the parent's text, and caption is stored separately. title stays null until
     * setTitle.
     */
    public CaptionedTask(Context context, boolean flagged, String caption, String text) {
        super(context, flagged, text);
        this.caption = caption;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

}
