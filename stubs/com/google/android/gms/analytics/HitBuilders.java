package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: each builds a hit as a map of parameters.
 */
public class HitBuilders {

    /** Hit parameter that keeps the campaign url given to setCampaignParamsFromUrl. */
    private static final String CAMPAIGN_URL = "&campaignUrl";

    private HitBuilders() {
    }

    /**
     * Builds an event hit ("&amp;t" = "event") with category "&amp;ec", action "&amp;ea",
     * label "&amp;el" and value "&amp;ev". A null value leaves its parameter out.
     */
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<String, String>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        /** Keeps the url the install or open came from; null or empty is ignored. */
        public EventBuilder setCampaignParamsFromUrl(String utmParams) {
            if (utmParams != null && utmParams.length() > 0) {
                hit.put(CAMPAIGN_URL, utmParams);
            }
            return this;
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }

        private EventBuilder set(String key, String value) {
            if (value == null) {
                hit.remove(key);
            } else {
                hit.put(key, value);
            }
            return this;
        }
    }
}
