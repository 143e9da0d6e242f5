package com.dranelor.amoghapiandroid.common;

/**
 * This enum represents the activities that can be in the scope of a project
 */
public enum ActivityScope {
    /**
     * Each constant is checked against its own ProjectInfo flag in activityScopeMatches.
     */
    Piping,
    Structure,
    MaterialManage;

    private ActivityScope() {
    }
}
