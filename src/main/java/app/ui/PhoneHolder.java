/*
 * Wraps one phone string set at construction and returned by getPhone.
 */
package app.ui;

/**
 * 电话号码持有者
 */
public class PhoneHolder {

    private String phone;

    public PhoneHolder(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }
}
