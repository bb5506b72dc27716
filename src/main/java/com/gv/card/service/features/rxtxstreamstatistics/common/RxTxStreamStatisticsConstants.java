/*
 * Shared constants for the stream statistics features: label format strings, error texts, lock
 * status codes, a fixed port map, and the stream mode and stream type enums.
 */
package com.gv.card.service.features.rxtxstreamstatistics.common;

import java.util.HashMap;
import java.util.Map;

public class RxTxStreamStatisticsConstants {

    /**
     * Filled with String.format, e.g. TX_TAB_NAME_FORMAT with "1" and "4" gives "TX 1-4".
     */
    public static final String TX_TAB_NAME_FORMAT = "TX %s-%s";
    public static final String RX_TAB_NAME_FORMAT = "RX %s-%s";

    public static final int INDEX_OFFSET = 145;
    public static final int TAB_CAPACITY = 24;

    /**
     * E.g. "5" becomes "5-A" with the main format and "5-B" with the redundant one.
     */
    public static final String STREAM_MAIN_FORMAT = "%s-A";
    public static final String STREAM_REDUNDANT_FORMAT = "%s-B";

    /**
     * ReferenceOffsetFeature uses the failed measurement text for offset codes -1 and -2 and the
     * unknown text for any other negative code.
     */
    public static final String ERROR_FAILED_TO_GET_MEASUREMENT = "Failed to get measurement";
    public static final String ERROR_NO_RESPONSE_FROM_DEVICE = "No response from device";
    public static final String ERROR_UNKNOWN = "Unknown error";

    /**
     * Lock status codes matched by RxTxStreamStatisticsFeature; any other code is treated as
     * disabled.
     */
    public static final int ASYNCHRONOUS_VALUE = 0;
    public static final int SYNCHRONOUS_VALUE = 1;
    public static final int ISOCHRONOUS_VALUE = 2;

    /**
     * Filled once in the static block; get with a key outside 1 to 6 returns null.
     */
    public static final Map<Integer, Integer> portMappingForRedundancy = new HashMap<>(6);

    static {
        portMappingForRedundancy.put(1, 1);
        portMappingForRedundancy.put(2, 2);
        portMappingForRedundancy.put(3, 3);
        portMappingForRedundancy.put(4, 7);
        portMappingForRedundancy.put(5, 8);
        portMappingForRedundancy.put(6, 9);
    }

    public enum StreamMode {
        VIDEO_AUDIO_METADATA,
        VIDEO_AUDIO,
        VIDEO
    }

    public enum StreamType {
        /**
         * getName returns this display text, e.g. AUDIO gives "Audio".
         */
        VIDEO("Video"),
        AUDIO("Audio"),
        METADATA("Metadata");

        private String name;

        StreamType(final String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }
}
