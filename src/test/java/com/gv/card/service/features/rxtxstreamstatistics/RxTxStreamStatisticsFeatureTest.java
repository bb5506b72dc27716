/*
 * Checks the receive-side stream-statistics feature: each test reports an alarm status and a lock
 * status for some streams, then reads back the lock state and sync-bit alarm that the feature is
 * expected to write for them.
 */
package com.gv.card.service.features.rxtxstreamstatistics;

import static org.junit.Assert.assertEquals;

import com.gv.card.service.alarm.api.ServiceAlarmStatus;
import com.gv.card.service.features.rxtxstreamstatistics.common.StreamStatus;

import java.rmi.RemoteException;

import org.junit.Before;
import org.junit.Test;

import standin.CardServiceStandIn;

public class RxTxStreamStatisticsFeatureTest {

    private final CardServiceStandIn card = new CardServiceStandIn();

    /**
     * Runs before each test, so every test starts with a new card that already has the receiver
     * features.
     */
    @Before
    public void startFeatures() {
        RxTxStreamStatisticsExample.startFeatures(card, true);
    }

    /**
     * Alarm status is sent before lock status; all expectations below are for that order.
     */
    private void report(final int stream, final int lockStatus, final String alarmStatus) {
        card.deviceInput("RX_STREAM_ALARM_STATUS_" + stream, alarmStatus);
        card.deviceInput("RX_STREAM_LOCK_STATUS_" + stream, lockStatus);
    }

    private Object lockState(final int stream) throws RemoteException {
        // getValue is called on the result straight away, so a stream the test never reported
        // could give a NullPointerException; each test reads only streams it reported.
        return card.getProxy().getParameter("RX_STREAM_LOCK_STATE_" + stream).getValue();
    }

    private Object syncBitAlarm(final int stream) throws RemoteException {
        return card.getProxy().getParameter("RX_STREAM_SYNC_BIT_ALARM_" + stream).getValue();
    }

    @Test
    public void lockStatusAndAlarmStatusSetTheStreamsLockState() throws RemoteException {
        report(2, 1, "ALARM_OFF");
        assertEquals(StreamStatus.SYNCHRONOUS.getId(), lockState(2));
    }

    @Test
    public void synchronousStreamHasNormalSyncBitAlarm() throws RemoteException {
        report(2, 1, "ALARM_OFF");
        assertEquals(ServiceAlarmStatus.NORMAL, syncBitAlarm(2));
    }

    @Test
    public void lockStatusMapsToLockStateAndAlarmDisabledForcesDisabled() throws RemoteException {
        // Lock status 0 is expected to map to asynchronous, 2 to isochronous and 5 to disabled.
        // ALARM_DISABLED gives disabled even with lock status 1. Streams 142 and 143 test the top
        // of the 0 to 143 range.
        report(0, 0, "ALARM_ON");
        report(1, 2, "ALARM_ON");
        report(142, 5, "ALARM_OFF");
        report(143, 1, "ALARM_DISABLED");
        assertEquals(StreamStatus.ASYNCHRONOUS.getId(), lockState(0));
        assertEquals(StreamStatus.ISOCHRONOUS.getId(), lockState(1));
        assertEquals(StreamStatus.DISABLED.getId(), lockState(142));
        assertEquals(StreamStatus.DISABLED.getId(), lockState(143));
    }

    @Test
    public void syncBitAlarmIsCriticalWithoutSyncAndDisabledWithTheAlarm() throws RemoteException {
        // The sync-bit alarm is expected to be critical for lock statuses 0 and 5, normal for 2
        // (isochronous) as for 1, and disabled when the alarm status is ALARM_DISABLED.
        report(0, 0, "ALARM_ON");
        report(1, 5, "ALARM_OFF");
        report(2, 2, "ALARM_ON");
        report(3, 1, "ALARM_DISABLED");
        assertEquals(ServiceAlarmStatus.CRITICAL, syncBitAlarm(0));
        assertEquals(ServiceAlarmStatus.CRITICAL, syncBitAlarm(1));
        assertEquals(ServiceAlarmStatus.NORMAL, syncBitAlarm(2));
        assertEquals(ServiceAlarmStatus.DISABLED, syncBitAlarm(3));
    }
}
