package app.ui;

import android.content.Context;

/**
 * Share content
 */
public class ShareContent extends FlaggedTextTask {

    /**
     * title, message and iconUrl stay null until their setters are called.
     */
    private String title;
    // share content text
    private String message;
    // linked url
    private String url;
    private String iconUrl;

    /**
     * text becomes the parent's text. url is fixed here and has no setter.
     */
    public ShareContent(Context context, boolean flagged, String text, String url) {
        super(context, flagged, text);
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
