// Stand-in for com.onesignal.OneSignal (OneSignal push notification client 3.x): the start-up
// builder that movudrop uses. No notifications are registered or received; init() only records
// that it ran.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    private static boolean initialized;

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** True once Builder.init() has run. */
    public static boolean isInitialized() {
        return initialized;
    }

    public static class Builder {

        private Builder() {
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
            initialized = true;
        }
    }
}
