// Stand-in for Google Analytics' HitBuilders (play-services-analytics is not served here): builds the hit's
// parameters as a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys here are bare names; the real builders put an ampersand before each parameter name, such as
 * &t.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put("t", "screenview");
            return params;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder setCategory(String category) {
            mParams.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mParams.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mParams.put("el", label);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>(mParams);
            params.put("t", "event");
            return params;
        }
    }
}
