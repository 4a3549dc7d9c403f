/*
 * Wraps one key string set at construction and returned by getKey.
 */
package app.ui;

/** Key 持有者 */
public class KeyHolder {

    String key = null;

    public KeyHolder(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
