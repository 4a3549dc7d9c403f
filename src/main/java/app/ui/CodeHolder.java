package app.ui;

/** Code 持有者 */
public class CodeHolder {

    String code = null;

    /**
     * Keeps the argument unchanged, including null.
     */
    public CodeHolder(String _code) {
        code = _code;
    }

    public String getCode() {
        return code;
    }
}
