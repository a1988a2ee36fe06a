package com.security.antivirus.scan;

/**
 * Attribute sets that custom views read with obtainStyledAttributes.
 */
public class Styleables {

    public static class LockerPasswordDotStyleable {
        public static final int[] LockerPasswordDotView = R.styleable.LockerPasswordDotView;
    }
}
