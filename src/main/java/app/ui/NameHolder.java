/*
 * Wraps one name string set at construction and returned by getName.
 */
package app.ui;

/**
 * 姓名
 */
public class NameHolder {

    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
