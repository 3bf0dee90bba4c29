package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the AdWords conversion tracking SDK: reports are only recorded in
 * {@link #reports}.
 */
public class AdWordsConversionReporter {

    /** One reported conversion. */
    public static final class Report {
        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean repeatable;

        Report(String conversionId, String label, String value, boolean repeatable) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.repeatable = repeatable;
        }
    }

    /** Reported conversions, oldest first. */
    public static final List<Report> reports = new CopyOnWriteArrayList<Report>();

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
        reports.add(new Report(conversionId, label, value, isRepeatable));
    }
}
