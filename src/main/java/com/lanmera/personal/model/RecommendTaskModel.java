package com.lanmera.personal.model;

import java.util.List;

/**
 * A recommended task: what it is, what it rewards and how far the user got.
 */
public class RecommendTaskModel {

    public String icon;
    public String title;
    public String description;
    public List<RewardModel> reward;
    public TaskInfo.TaskRewardList taskUnvarnishedInfo;
    public ProgressModel progress;

    /**
     * Coins, and cash in hundredths.
     */
    public static class RewardModel {
        public int coin;
        public int cash;
    }

    /**
     * buttonStatus: 1 challenge, 2 in progress, 3 claimed, 4 claimable. progressType 1 shows
     * finishValue over targetValue, others progressValue.
     */
    public static class ProgressModel {
        public int buttonStatus;
        public int progressType;
        public int finishValue;
        public int targetValue;
        public String progressValue;
    }
}
