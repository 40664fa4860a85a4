package jp.maio.sdk.android;

/** Stand-in for maio's failure reasons. */
public enum FailNotificationReason {
    RESPONSE
}
