package com.lanmera.personal.model;

import java.util.List;

/**
 * Details of a task.
 */
public class TaskInfo {

    /**
     * The props a task rewards.
     */
    public static class TaskRewardList {
        public List<RewardItem> items;
    }
}
