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

        Report(String conversionId) {
            this.conversionId = conversionId;
        }
    }

    /** Reported conversions, oldest first. */
    public static final List<Report> reports = new CopyOnWriteArrayList<Report>();

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
        // Only the id is kept; the label, the value and the repeat flag are dropped.
        reports.add(new Report(conversionId));
    }
}
