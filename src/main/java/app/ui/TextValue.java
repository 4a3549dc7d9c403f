/*
 * Wraps one text string given at construction and returned by getText.
 */
package app.ui;

/**
 * txt
 */
public class TextValue {

    String text = null;

    public TextValue(String txt) {
        text = txt;
    }

    public String getText() {
        return text;
    }
}
