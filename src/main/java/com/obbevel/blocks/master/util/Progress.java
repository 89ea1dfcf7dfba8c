package com.obbevel.blocks.master.util;

/**
 * The player's progress across modes, as stored in the cloud.
 */
public class Progress {

    private int numberOfHints;
    private boolean gameWithLevels;
    private boolean subscriptionIssued;
    private boolean privacyPolicyAgree;
    private String selectedMode;
    private int subscriptionType;

    public Progress() {
    }

    public Progress(int numberOfHints, boolean gameWithLevels, boolean subscriptionIssued,
                    boolean privacyPolicyAgree, String selectedMode, int subscriptionType) {
        this.numberOfHints = numberOfHints;
        this.gameWithLevels = gameWithLevels;
        this.subscriptionIssued = subscriptionIssued;
        this.privacyPolicyAgree = privacyPolicyAgree;
        this.selectedMode = selectedMode;
        this.subscriptionType = subscriptionType;
    }

    public int getNumberOfHints() {
        return numberOfHints;
    }

    public void setNumberOfHints(int numberOfHints) {
        this.numberOfHints = numberOfHints;
    }

    public boolean isGameWithLevels() {
        return gameWithLevels;
    }

    public void setGameWithLevels(boolean gameWithLevels) {
        this.gameWithLevels = gameWithLevels;
    }

    public boolean isSubscriptionIssued() {
        return subscriptionIssued;
    }

    public void setSubscriptionIssued(boolean subscriptionIssued) {
        this.subscriptionIssued = subscriptionIssued;
    }

    public boolean isPrivacyPolicyAgree() {
        return privacyPolicyAgree;
    }

    public void setPrivacyPolicyAgree(boolean privacyPolicyAgree) {
        this.privacyPolicyAgree = privacyPolicyAgree;
    }

    public String getSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(String selectedMode) {
        this.selectedMode = selectedMode;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(int subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}
