/*
 * The top-level cloud record of player progress across modes, alongside the per-mode ModeProgress
 * documents. SaveStateWorker builds it through the full constructor, and the getters are what the
 * store reads as field names.
 */
package com.obbevel.blocks.master.util;

/**
 * The player's progress across modes, as stored in the cloud. The cloud store fills a new
 * instance field by field.
 */
public class Progress {

    private int numberOfHints;
    private boolean gameWithLevels;
    /**
     * SaveStateWorker always passes false here.
     */
    private boolean subscriptionIssued;
    private boolean privacyPolicyAgree;
    private String selectedMode;
    private int subscriptionType;

    /**
     * The store's object mapping needs this empty constructor to create the instance before
     * setting its fields.
     */
    public Progress() {
    }

    /**
     * Arguments follow the field order; SaveStateWorker passes them positionally, so reordering
     * the parameters silently swaps same-typed values.
     */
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

    public boolean isGameWithLevels() {
        return gameWithLevels;
    }

    public boolean isSubscriptionIssued() {
        return subscriptionIssued;
    }

    public boolean isPrivacyPolicyAgree() {
        return privacyPolicyAgree;
    }

    public String getSelectedMode() {
        return selectedMode;
    }

    public int getSubscriptionType() {
        return subscriptionType;
    }
}
