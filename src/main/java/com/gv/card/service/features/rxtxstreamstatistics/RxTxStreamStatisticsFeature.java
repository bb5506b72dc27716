/*
 * Derives two outputs per stream from that stream's lock status and alarm status: a stream lock
 * state and a sync bit presence alarm. The four key arrays are parallel, and updated indexes them
 * with the number KeyUtils takes from the changed key's name, so position i in each array belongs
 * to the same stream. init takes ownership of the lock state and sync bit alarm keys and registers
 * one interest per lock status key that bundles the lock status and alarm status parameters.
 * updated reacts only to those lock status keys and sets both outputs through the state handler.
 */
package com.gv.card.service.features.rxtxstreamstatistics;

import static com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.ASYNCHRONOUS_VALUE;
import static com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.ISOCHRONOUS_VALUE;
import static com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.SYNCHRONOUS_VALUE;

import com.gv.card.service.alarm.api.ServiceAlarmStatus;
import com.gv.card.service.commons.key.Key;
import com.gv.card.service.commons.key.KeyUtils;
import com.gv.card.service.commons.message.RuntimeMessage;
import com.gv.card.service.features.common.AbstractFeature;
import com.gv.card.service.features.rxtxstreamstatistics.common.StreamStatus;
import com.gv.card.service.tracker.api.state.StateChangeEvent;
import com.gv.card.service.tracker.api.state.UnitOfWork;
import com.gv.card.service.tracker.api.state.client.StateHandler;
import com.gv.card.service.tracker.api.state.client.StateObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.log4j.Logger;

public class RxTxStreamStatisticsFeature extends AbstractFeature {

    private static final Logger log = Logger.getLogger(RxTxStreamStatisticsFeature.class);

    /**
     * Integer lock status per stream; 0, 1 and 2 mean asynchronous, synchronous and isochronous,
     * and any other value counts as disabled.
     */
    private final Key[] streamLockStatusKeys;
    /**
     * String alarm status per stream, read with the lock status at the same index;
     * requestInterests indexes it by the lock status positions, so it must be at least as long.
     */
    private final Key[] alarmStreamStatusKeys;
    /**
     * Outputs receiving the StreamStatus id of each stream.
     */
    private final Key[] streamLockStateKeys;
    /**
     * Outputs receiving the ServiceAlarmStatus for sync bit presence of each stream.
     */
    private final Key[] alarmStreamSyncBitPresenceKeys;

    public RxTxStreamStatisticsFeature(final Function<StateObserver,
                                                      StateHandler> stateHandler,
                                       final Key[] streamLockStatus,
                                       final Key[] alarmStreamStatus,
                                       final Key[] streamLockStateKeys,
                                       final Key[] alarmStreamSyncBitPresence) {

        super(stateHandler);
        this.streamLockStatusKeys = streamLockStatus;
        this.alarmStreamStatusKeys = alarmStreamStatus;
        this.streamLockStateKeys = streamLockStateKeys;
        this.alarmStreamSyncBitPresenceKeys = alarmStreamSyncBitPresence;
    }

    public String getInfo() {
        return "RxTxStreamStatisticsFeature";
    }

    public void init() {
        requestOwnerships();
        requestInterests();
    }

    /**
     * Either output array may be null, and then no ownership is taken for that array.
     */
    private void requestOwnerships() {
        final StateHandler stateHandler = getStateHandler();
        if (streamLockStateKeys != null) {
            for (final Key key : streamLockStateKeys) {
                stateHandler.requestOwnership(new UnitOfWork(key.name()));
            }
        }
        final List<String> alarmsList = new ArrayList<>();
        if (alarmStreamSyncBitPresenceKeys != null) {
            for (final Key key : alarmStreamSyncBitPresenceKeys) {
                alarmsList.add(key.name());
                stateHandler.requestOwnership(new UnitOfWork(key.name()));
            }
        }
    }

    /**
     * Each interest is named after a lock status key and lists that key and the alarm status key
     * at the same index, so a change event for the stream carries both parameters in one state
     * message.
     */
    private void requestInterests() {
        final Set<UnitOfWork> interests = new HashSet<>();
        if (streamLockStatusKeys != null) {
            for (int idx = 0; idx < streamLockStatusKeys.length; idx++) {
                interests.add(new UnitOfWork(streamLockStatusKeys[idx].name(),
                                             Arrays.asList(streamLockStatusKeys[idx].name(),
                                                           alarmStreamStatusKeys[idx].name())));
            }
        }
        getStateHandler().addInterests(interests);
    }

    /**
     * The index comes from the event id, not from the array position, so key names must give
     * indices that fit all four arrays; events whose id is not a lock status key are ignored.
     */
    public void updated(final StateChangeEvent event) {
        if (log.isDebugEnabled()) {
            log.debug("updated - " + event.toString());
        }
        final String eventId = event.getId();
        final int index = KeyUtils.getIndexNumber(eventId);

        if (Arrays.stream(streamLockStatusKeys)
                  .anyMatch(key -> key.name().equals(eventId))) {
            updateStreamStatisticsStatus(event.getState(), index);
            updateAlarmStreamSyncBitPresence(event.getState(), index);

        }
    }

    /**
     * The lock state is set only when both parameters are present in the state; otherwise the
     * output keeps its previous value.
     */
    private void updateStreamStatisticsStatus(final RuntimeMessage state, final int index) {
        final List<String> paramNames = state.getParamNames();
        if (paramNames.contains(alarmStreamStatusKeys[index].name())
            && paramNames.contains(streamLockStatusKeys[index].name())) {
            final String alarmStatus = state.getStringParameter(alarmStreamStatusKeys[index].name());
            final StreamStatus streamStatus = getStreamStatusFromLockStatus(state, index);
            final StreamStatus status = getStreamStatisticsStatus(alarmStatus, streamStatus);
            getStateHandler().set(new RuntimeMessage(streamLockStateKeys[index].name(), status.getId()));
        }
    }

    /**
     * E.g. a lock status of 1 gives SYNCHRONOUS and a status of 7 gives DISABLED.
     */
    private StreamStatus getStreamStatusFromLockStatus(final RuntimeMessage state, final int index) {
        final int lockStatus = state.getIntParameter(streamLockStatusKeys[index].name());
        switch (lockStatus) {
            case ASYNCHRONOUS_VALUE:
                return StreamStatus.ASYNCHRONOUS;
            case SYNCHRONOUS_VALUE:
                return StreamStatus.SYNCHRONOUS;
            case ISOCHRONOUS_VALUE:
                return StreamStatus.ISOCHRONOUS;
            default:
                return StreamStatus.DISABLED;
        }
    }


    /**
     * ALARM_DISABLED overrides any lock status and yields DISABLED; any other alarm string keeps
     * the status derived from the lock status.
     */
    private StreamStatus getStreamStatisticsStatus(final String alarmStatus, final StreamStatus streamStatus) {
        StreamStatus status = streamStatus;
        if (alarmStatus.equals("ALARM_DISABLED")) {
            status = StreamStatus.DISABLED;
        }
        return status;
    }


    /**
     * Sets the sync bit alarm on every handled event, e.g. ALARM_ON with lock status 1 gives
     * NORMAL and ALARM_OFF with lock status 0 gives CRITICAL.
     */
    private void updateAlarmStreamSyncBitPresence(final RuntimeMessage state, final int index) {
        final String streamAlarmStatus = state.getStringParameter(alarmStreamStatusKeys[index].name());
        final Boolean isSyncBitPresent = isSyncBitPresent(state, index);

        final ServiceAlarmStatus syncBitAlarmStatus = getSyncBitAlarmStatus(streamAlarmStatus,
                                                                            isSyncBitPresent);
        getStateHandler().set(new RuntimeMessage(alarmStreamSyncBitPresenceKeys[index].name(),
                                                 syncBitAlarmStatus));
    }

    /**
     * Only synchronous and isochronous lock states count as carrying the sync bit; asynchronous
     * and disabled do not.
     */
    private boolean isSyncBitPresent(final RuntimeMessage state, final int index) {
        StreamStatus lockStatus = getStreamStatusFromLockStatus(state, index);

        switch (lockStatus) {
            case SYNCHRONOUS:
            case ISOCHRONOUS:
                return true;
            default:
                return false;
        }
    }

    /**
     * ALARM_ON and ALARM_OFF both defer to the sync bit check, so the result then depends only on
     * the lock status; ALARM_DISABLED, any other string or a null argument gives DISABLED.
     */
    private ServiceAlarmStatus getSyncBitAlarmStatus(final String alarmStatus, final Boolean isSyncBitPresent) {
        if (alarmStatus == null || isSyncBitPresent == null) {
            return ServiceAlarmStatus.DISABLED;
        }

        ServiceAlarmStatus status = ServiceAlarmStatus.DISABLED;

        switch (alarmStatus) {
            case "ALARM_DISABLED":
                status = ServiceAlarmStatus.DISABLED;
                break;
            case "ALARM_ON":
            case "ALARM_OFF":
                status = isSyncBitPresent ? ServiceAlarmStatus.NORMAL : ServiceAlarmStatus.CRITICAL;
                break;
            default:
                status = ServiceAlarmStatus.DISABLED;
        }

        return status;
    }
}
