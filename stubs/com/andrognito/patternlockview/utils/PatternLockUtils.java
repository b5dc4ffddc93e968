/*
 * Small working replacement for the pattern lock view library (see PatternLockView).
 */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    /**
     * Each dot's index (row * 3 + column) in the order drawn, for example "0124".
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * 3 + dot.getColumn());
        }
        return builder.toString();
    }
}
