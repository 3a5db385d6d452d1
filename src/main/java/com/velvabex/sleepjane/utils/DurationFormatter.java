/*
 * Formats a duration in seconds with a string resource chosen by length, passing five positional
 * values for the format string to pick from. One shared static builder and formatter serve every
 * call.
 */
package com.velvabex.sleepjane.utils;

import android.content.Context;

import com.velvabex.sleepjane.R;

import java.util.Formatter;
import java.util.Locale;

public class DurationFormatter {
    private static StringBuilder builder = new StringBuilder();
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());
    //new Object[5]用来保存需要格式化的参数
    private static final Object[] formatArgs = new Object[5];

    public static String formatDuration(Context context, long durationSeconds) {
        long duration = durationSeconds;
        int durationformatresourceid = durationSeconds < 3600 ? R.string.durationformatshort
                : R.string.durationformatlong;
        // A remainder of 59 seconds is rounded up to the next minute, e.g. 119 becomes 120.
        if (duration % 60 == 59)
            duration++;
        String durationFormat = context.getString(durationformatresourceid);
        builder.setLength(0);
        final Object[] timeArgs = formatArgs;

        // For 3725 seconds: 1 hour, 62 total minutes, 2 minutes within the hour, 3725 total
        // seconds, 5 seconds within the minute.
        timeArgs[0] = duration / 3600;
        timeArgs[1] = duration / 60;
        timeArgs[2] = (duration / 60) % 60;
        timeArgs[3] = duration;
        timeArgs[4] = duration % 60;
        return formatter.format(durationFormat, timeArgs).toString();
    }

}
