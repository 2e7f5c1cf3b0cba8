package com.lanmera.personal.model;

/**
 * A prop a task rewards.
 */
public class RewardItem {

    public String name;
}
