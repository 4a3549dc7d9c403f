/*
 * Wraps one code string set at construction and returned by getCode.
 */
package app.ui;

/** Code 持有者 */
public class CodeHolder {

    String code = null;

    public CodeHolder(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
