/*
 * Declares an empty class with no fields or methods.
 */
package com.lanmera.usercenter.login.event;

public class LoginModel {
}
