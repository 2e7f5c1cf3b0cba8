/*
 * Holds one public mutable boolean, set at construction.
 */
package com.lanmera.usercenter.login.event;

public class LoginFlag {
    public boolean checked;

    public LoginFlag(boolean checked) {
        this.checked = checked;
    }
}
