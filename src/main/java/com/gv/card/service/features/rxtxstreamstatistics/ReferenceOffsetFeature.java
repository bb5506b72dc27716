/*
 * Turns stateless events that carry per-stream reference offset measurements into a state value
 * mapping the stream index to a display string. init requests ownership of the output key, then
 * registers one content listener per info key with the handler from the injected getter.
 * eventReceived filters the event content to those keys, takes the index from each key name and
 * publishes the formatted result through the state handler. Non-negative offsets become a
 * nanosecond value and negative ones an error text. postTerminate clears the event handler, and
 * only init assigns it again.
 */
package com.gv.card.service.features.rxtxstreamstatistics;

import static com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.ERROR_FAILED_TO_GET_MEASUREMENT;
import static com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.ERROR_UNKNOWN;

import com.gv.card.service.apis.platform.features.StatelessEventFeature;
import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.key.KeyUtils;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.features.common.AbstractFeature;
import com.gv.card.service.tracker.api.event.client.StatelessEvent;
import com.gv.card.service.tracker.api.event.client.StatelessEventContentDescription;
import com.gv.card.service.tracker.api.event.client.StatelessEventObserver;
import com.gv.card.service.tracker.api.event.client.StatelessEventRegistrationHandler;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.log4j.Logger;

public class ReferenceOffsetFeature extends AbstractFeature implements StatelessEventFeature {

    private static final Logger log = Logger.getLogger(ReferenceOffsetFeature.class);

    /**
     * Event content names this feature listens for; the stream index of each entry is taken from
     * its name by KeyUtils.
     */
    private final Key[] referenceOffsetInfoKeys;
    private final Key referenceOffsetIndexKey;
    private final Key referenceOffetIndexValuePairKey;
    /**
     * Called in init with this feature as the observer; the returned handler is kept in
     * eventHandler until postTerminate clears it.
     */
    private final Function<StatelessEventObserver, StatelessEventRegistrationHandler> eventHandlerGetter;
    private StatelessEventRegistrationHandler eventHandler;

    public ReferenceOffsetFeature(final Function<StateObserver, StateHandler> stateHandler,
                                  final Function<StatelessEventObserver, StatelessEventRegistrationHandler> eventHandlerGetter,
                                  final Key referenceOffsetIndexKey, final Key[] referenceOffsetInfoKeys,
                                  final Key referenceOffetIndexValuePairKey) {
        super(stateHandler);
        this.eventHandlerGetter = eventHandlerGetter;
        this.referenceOffsetIndexKey = referenceOffsetIndexKey;
        this.referenceOffsetInfoKeys = referenceOffsetInfoKeys;
        this.referenceOffetIndexValuePairKey =referenceOffetIndexValuePairKey;
    }

    public String getInfo() {
        return "ReferenceOffsetFeature";
    }

    public void eventReceived(final StatelessEvent event) {
        final Map<String, Object> content = event.getContent();
        if (log.isDebugEnabled()) {
            log.debug("[eventReceived] content=" + content);
        }

        // Only entries whose name matches one of the info keys and whose value is an Integer are
        // handled, so one event can update several streams in turn and other entries are ignored.
        content.forEach(
                (index, value) -> {
                    if (Arrays.stream(referenceOffsetInfoKeys).anyMatch(referenceKey -> referenceKey.name().equals(index))) {
                        int streamIndex = KeyUtils.getIndexNumber(index);
                        if (value instanceof Integer) {
                            updateReferenceOffset(streamIndex, (Integer) value);
                        }
                    }
                }
        );
    }

    @Override
    public void postTerminate() {
        super.postTerminate();
        eventHandler = null;
    }

    /**
     * Ownership is requested before the listeners are added, so it is already in place when the
     * first event leads to a set on the output key.
     */
    public void init() {
        requestOwnerships();
        requestInterests();
    }

    private void requestOwnerships() {
        final StateHandler stateHandler = getStateHandler();
        // Ownership is taken only when both keys are set; VideoParameters built without reference
        // offset keys leaves both null.
        if (referenceOffsetIndexKey != null && referenceOffetIndexValuePairKey != null) {
            stateHandler.requestOwnership(
                    Collections.singleton(new UnitOfWork(referenceOffetIndexValuePairKey.name())),
                    StateHandler.PushStrategyType.FORCE_SET);
        }
    }

    private void requestInterests() {
        eventHandler = eventHandlerGetter.apply(this);
        for (Key key : referenceOffsetInfoKeys) {
            eventHandler.addEventListenerByContent(new StatelessEventContentDescription(key.name()));
        }
    }

    /**
     * Publishes a single-entry map under the index value pair key; an empty map, which only a
     * negative index produces, is not sent.
     */
    private void updateReferenceOffset(final int index, final int referenceOffset) {
        Map<Integer, String> infoMap = getReferenceOffsetInfoMap(index, referenceOffset);
        if (!infoMap.isEmpty()) {
            getStateHandler().set(new RuntimeMessage(referenceOffetIndexValuePairKey.name(), infoMap));
        }
    }

    /**
     * Builds the map for one stream: index 3 with offset 120 gives {3="120 nS"}, index 3 with
     * offset -1 gives {3="Failed to get measurement"}, and index -1 logs an error and gives an
     * empty map.
     */
    Map<Integer, String> getReferenceOffsetInfoMap(final int index, final int referenceOffset) {
        if (log.isDebugEnabled()) {
            log.debug("[updateReferenceOffset] index : " + index + " referenceOffset : " + referenceOffset);
        }
        Map<Integer, String> infoMap = new HashMap<>();
        if (index < 0) {
            log.error("[updateReferenceOffset] invalid index < 0");
            return infoMap;
        }
        String offsetValueOrError = "";
        if (referenceOffset < 0) {
            //a negative offset is an error code from the measurement
            offsetValueOrError = getReferenceOffsetError(referenceOffset);
        } else {
            offsetValueOrError = getReferenceOffsetValue(referenceOffset);
        }
        infoMap.put(index, offsetValueOrError);
        if (log.isDebugEnabled()) {
            log.debug("[updateReferenceOffset] infoMap : " + infoMap);
        }
        return infoMap;
    }

    /**
     * Formats a measured offset, e.g. 0 becomes "0 nS".
     */
    String getReferenceOffsetValue(int offsetValue) {
        return (offsetValue + " nS");
    }

    /**
     * Called only with negative values: -1 and -2 give the failed measurement text, any other
     * value such as -5 gives the unknown error text.
     */
    String getReferenceOffsetError(final int offsetValue) {
        String response = "";
        switch (offsetValue) {
            case -2:
            case -1:
                response = ERROR_FAILED_TO_GET_MEASUREMENT;
                break;
            default:
                response = ERROR_UNKNOWN;
                break;
        }
        return response;
    }
}
