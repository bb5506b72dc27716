/*
 * Holds the configuration of one stream set, as produced by RxTxParametersBuilder. It stores the
 * values passed to its constructor and returns them from getters, with no validation and no
 * copying, so the mode map, keys and parameter objects are shared with whoever supplied them.
 */
package com.gv.card.service.features.rxtxstreamstatistics.common;

import com.gv.card.service.commons.key.Key;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParametersBuilder.AudioParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParametersBuilder.MetadataParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParametersBuilder.VideoParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.StreamMode;

import java.util.Map;

public class RxTxParameters {

    private final boolean isRx;
    private final int supportedStreamCapacity;
    private final int redundantStreamOffset;

    private final Key bandwidthModeKey;
    private final Key redundancyModeKey;
    private final Key streamFormatKey;

    /**
     * Kept as given and null when the builder never set it.
     */
    private final Map<String, StreamMode> streamModeMap;
    private final String streamConfigDescription;

    /**
     * Audio and metadata parameters come from the builder, which never assigns them, so built
     * objects hold null for both.
     */
    private final VideoParameters videoParameters;
    private final AudioParameters audioParameters;
    private final MetadataParameters metaParameters;

    /**
     * Accepts every value as is; null keys, map and parameter objects are stored and later
     * returned unchanged by the getters.
     */
    public RxTxParameters(final boolean isRx,
                          final int supportedStreamCapacity,
                          final int redundantStreamOffset,
                          final Key bandwidthModeKey,
                          final Key redundancyModeKey,
                          final Key streamFormatKey,
                          final Map<String, StreamMode> streamModeMap,
                          final String streamConfigDescription,
                          final VideoParameters videoParameters,
                          final AudioParameters audioParameters,
                          final MetadataParameters metaParameters) {
        this.isRx = isRx;
        this.supportedStreamCapacity = supportedStreamCapacity;
        this.redundantStreamOffset = redundantStreamOffset;
        this.bandwidthModeKey = bandwidthModeKey;
        this.redundancyModeKey = redundancyModeKey;
        this.streamFormatKey = streamFormatKey;
        this.streamModeMap = streamModeMap;
        this.streamConfigDescription = streamConfigDescription;
        this.videoParameters = videoParameters;
        this.audioParameters = audioParameters;
        this.metaParameters = metaParameters;
    }

    public boolean isRx() {
        return isRx;
    }

    public int getSupportedStreamCapacity() {
        return supportedStreamCapacity;
    }

    public int getRedundantStreamOffset() {
        return redundantStreamOffset;
    }

    public Key getBandwidthModeKey() {
        return bandwidthModeKey;
    }

    public Key getRedundancyModeKey() {
        return redundancyModeKey;
    }

    public Key getStreamFormatKey() {
        return streamFormatKey;
    }

    /**
     * Returns the stored map itself, so changes made through it are seen by every holder of this
     * object.
     */
    public Map<String, StreamMode> getStreamModeMap() {
        return streamModeMap;
    }

    public String getStreamConfigDescription() {
        return streamConfigDescription;
    }

    public VideoParameters getVideoParameters() {
        return videoParameters;
    }

    public AudioParameters getAudioParameters() {
        return audioParameters;
    }

    /**
     * Null for objects built by RxTxParametersBuilder, since it has no setter for metadata
     * parameters.
     */
    public MetadataParameters getMetadataParameters() {
        return metaParameters;
    }
}
