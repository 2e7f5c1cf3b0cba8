package com.lanmera.personal.model;

/**
 * An entry of the personal menu, with the status and state its click is reported with.
 */
public class PersonalMenuItem {

    public String status;

    public String state;
}
