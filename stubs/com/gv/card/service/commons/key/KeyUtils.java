/*
 * Stand-in for the card-service platform, written from this project's calls only.
 */
package com.gv.card.service.commons.key;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KeyUtils {

    private static final Pattern INDEX_SUFFIX = Pattern.compile("_(\\d+)$");

    private KeyUtils() {
    }

    /**
     * The stream index that a key name carries as its last '_'-separated part
     * (RX_STREAM_LOCK_STATUS_17 gives 17), or -1 when it carries none.
     */
    public static int getIndexNumber(final String keyName) {
        final Matcher matcher = INDEX_SUFFIX.matcher(keyName);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }
}
