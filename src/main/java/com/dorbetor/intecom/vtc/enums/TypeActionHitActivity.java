package com.dorbetor.intecom.vtc.enums;

/**
 * Activity types sent as "activityType" to /sdk/app/activity.
 */
public enum TypeActionHitActivity {
    /** Type 0: the activity is told apart by its activityTypeExtend text. */
    TYPE_ACTION_OTHER(0);

    private final int valuesTypeAction;

    TypeActionHitActivity(int valuesTypeAction) {
        this.valuesTypeAction = valuesTypeAction;
    }

    public int getValuesTypeAction() {
        return valuesTypeAction;
    }
}
