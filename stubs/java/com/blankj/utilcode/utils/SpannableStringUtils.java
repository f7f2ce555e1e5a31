package com.blankj.utilcode.utils;

import android.text.SpannableStringBuilder;

/**
 * Stand-in for the Blankj utilcode library (not served by the Maven repository). The app only
 * builds the text and adds its spans itself.
 */
public final class SpannableStringUtils {

    private SpannableStringUtils() {
    }

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        private final CharSequence text;

        private Builder(CharSequence text) {
            this.text = text;
        }

        public SpannableStringBuilder create() {
            return new SpannableStringBuilder(text);
        }
    }
}
