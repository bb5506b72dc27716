/*
 * Collects stream configuration through chained setters that each return the builder, and turns
 * them into an RxTxParameters with createRxTxParameters. Values never set keep Java defaults of
 * false, 0 or null. Video parameters are built here as an inner class, with or without the
 * reference offset keys ReferenceOffsetFeature works with. The audio and metadata parameter fields
 * have no setter and stay null.
 */
package com.gv.card.service.features.rxtxstreamstatistics.common;

import com.gv.card.service.commons.key.Key;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.StreamMode;

import java.util.Map;

public class RxTxParametersBuilder {

    private boolean isRx;
    private int supportedStreamCapacity;
    private int redundantStreamOffset;

    private Key bandwidthModeKey;
    private Key redundancyModeKey;
    private Key streamFormatKey;

    /**
     * Stored by reference, so later changes to the passed map show in every RxTxParameters built
     * from this builder.
     */
    private Map<String, StreamMode> streamModeMap;
    private String streamConfigDescription;

    private VideoParameters videoParameters;
    private AudioParameters audioParameters;
    private MetadataParameters metadataParameters;

    public RxTxParametersBuilder setRx(final boolean isRx) {
        this.isRx = isRx;
        return this;
    }

    public RxTxParametersBuilder setSupportedStreamCapacity(final int supportedStreamCapacity) {
        this.supportedStreamCapacity = supportedStreamCapacity;
        return this;
    }

    public RxTxParametersBuilder setRedundantStreamOffset(final int redundantStreamOffset) {
        this.redundantStreamOffset = redundantStreamOffset;
        return this;
    }

    public RxTxParametersBuilder setBandwidthModeKey(final Key bandwidthModeKey) {
        this.bandwidthModeKey = bandwidthModeKey;
        return this;
    }

    public RxTxParametersBuilder setRedundancyModeKey(final Key redundancyModeKey) {
        this.redundancyModeKey = redundancyModeKey;
        return this;
    }

    public RxTxParametersBuilder setStreamFormatKey(final Key streamFormatKey) {
        this.streamFormatKey = streamFormatKey;
        return this;
    }

    public RxTxParametersBuilder setStreamModeMap(final Map<String, StreamMode> streamModeMap) {
        this.streamModeMap = streamModeMap;
        return this;
    }

    public RxTxParametersBuilder setStreamConfigDescription(final String streamConfigDescription) {
        this.streamConfigDescription = streamConfigDescription;
        return this;
    }

    /**
     * Leaves both reference offset keys null and replaces any video parameters set earlier,
     * including ones that had those keys.
     */
    public RxTxParametersBuilder setVideoParameters(final Key[] statusKeys,
                                                    final Key[] alarmStatusKeys,
                                                    final String[] headerNames) {
        videoParameters = new VideoParameters(statusKeys, alarmStatusKeys, headerNames);
        return this;
    }

    /**
     * Replaces any previous video parameters, so the last setVideoParameters call wins.
     */
    public RxTxParametersBuilder setVideoParameters(final Key[] statusKeys,
                                                    final Key[] alarmStatusKeys,
                                                    final Key referenceOffsetIndexKey,
                                                    final Key referenceOffetIndexValuePairKey,
                                                    final String[] headerNames) {
        videoParameters = new VideoParameters(statusKeys, alarmStatusKeys, referenceOffsetIndexKey, referenceOffetIndexValuePairKey,  headerNames);
        return this;
    }

    /**
     * Can be called more than once; each call makes a new object, but all share the same map,
     * arrays and parameter objects.
     */
    public RxTxParameters createRxTxParameters() {
        return new RxTxParameters(isRx,
                                  supportedStreamCapacity,
                                  redundantStreamOffset,
                                  bandwidthModeKey,
                                  redundancyModeKey,
                                  streamFormatKey,
                                  streamModeMap,
                                  streamConfigDescription,
                                  videoParameters,
                                  audioParameters,
                                  metadataParameters);
    }

    /**
     * Non-static inner class, so every instance needs an enclosing builder; the key and header
     * arrays are kept by reference.
     */
    public class VideoParameters {

        private final Key[] statusKeys;
        private final Key[] alarmStatusKeys;
        private final String[] headerNames;
        private final Key referenceOffsetIndexKey;
        private final Key referenceOffetIndexValuePairKey;

        public VideoParameters(final Key[] statusKeys,
                               final Key[] alarmStatusKeys,
                               final Key referenceOffsetIndexKey,
                               final Key referenceOffetIndexValuePairKey,
                               final String[] headerNames) {
            this.statusKeys = statusKeys;
            this.alarmStatusKeys = alarmStatusKeys;
            this.headerNames = headerNames;
            this.referenceOffsetIndexKey = referenceOffsetIndexKey;
            this.referenceOffetIndexValuePairKey = referenceOffetIndexValuePairKey;
        }

        /**
         * Delegates with null reference offset keys.
         */
        public VideoParameters(final Key[] statusKeys,
                               final Key[] alarmStatusKeys,
                               final String[] headerNames) {
            this(statusKeys, alarmStatusKeys, null, null, headerNames);
        }

        public String[] getHeaderNames() {
            return headerNames;
        }

        public Key[] getStatusKeys() {
            return statusKeys;
        }

        public Key[] getAlarmStatusKeys() {
            return alarmStatusKeys;
        }

        public Key getReferenceOffsetIndexKey() {
            return referenceOffsetIndexKey;
        }

        public Key getReferenceOffetIndexValuePairKey() {
            return referenceOffetIndexValuePairKey;
        }
    }

    /**
     * Holds no data; as an inner class it can only be created with an enclosing builder.
     */
    public class AudioParameters {

    }

    public class MetadataParameters {

    }
}
