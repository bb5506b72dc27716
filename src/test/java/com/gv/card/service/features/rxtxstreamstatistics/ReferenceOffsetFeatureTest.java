/*
 * Checks how the reference-offset feature turns a per-stream measurement reading into the text map
 * that it writes to RX_REF_OFFSET_VALUES, reading that value back through the card's proxy after
 * each input. The first two tests start the features as the example does. The third builds the
 * feature by hand so that it can also call eventReceived directly.
 */
package com.gv.card.service.features.rxtxstreamstatistics;

import static com.gv.card.service.features.rxtxstreamstatistics.RxTxStreamStatisticsExample.key;
import static com.gv.card.service.features.rxtxstreamstatistics.RxTxStreamStatisticsExample.streamKeys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gv.card.service.tracker.api.event.client.StatelessEvent;
import com.miranda.icontrol.service.MTParameter;

import java.rmi.RemoteException;
import java.util.Collections;

import org.junit.Test;

import standin.CardServiceStandIn;

public class ReferenceOffsetFeatureTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh card.
     */
    private final CardServiceStandIn card = new CardServiceStandIn();

    /**
     * Sends one INFO reading for the stream, then returns the VALUES parameter's value, or null
     * when no VALUES parameter has been written.
     */
    private Object measurement(final int stream, final Object value) throws RemoteException {
        card.deviceInput("RX_REF_OFFSET_INFO_" + stream, value);
        final MTParameter values = card.getProxy().getParameter("RX_REF_OFFSET_VALUES");
        return values == null ? null : values.getValue();
    }

    @Test
    public void measurementEventSetsTheStreamsText() throws RemoteException {
        RxTxStreamStatisticsExample.startFeatures(card, true);
        // A measurement of 1250 is expected back as a one-entry map from stream 5 to "1250 nS".
        assertEquals(Collections.singletonMap(5, "1250 nS"), measurement(5, 1250));
    }

    @Test
    public void negativeMeasurementsAreErrors() throws RemoteException {
        RxTxStreamStatisticsExample.startFeatures(card, true);
        assertEquals(Collections.singletonMap(1, "Failed to get measurement"), measurement(1, -1));
        assertEquals(Collections.singletonMap(2, "Failed to get measurement"), measurement(2, -2));
        // Only -1 and -2 are expected to give the failure text; -3 gives "Unknown error".
        assertEquals(Collections.singletonMap(3, "Unknown error"), measurement(3, -3));
    }

    @Test
    public void otherValuesOrContentSetNothing() throws RemoteException {
        final ReferenceOffsetFeature feature = new ReferenceOffsetFeature(card::stateHandler, card::eventRegistration,
                key("RX_REF_OFFSET_INDEX"), streamKeys("RX_REF_OFFSET_INFO_"), key("RX_REF_OFFSET_VALUES"));
        feature.init();
        // The String "1250" instead of an Integer is expected to leave VALUES unset.
        assertNull(measurement(5, "1250"));
        // Content under a lock-status key rather than an INFO key is expected to write nothing
        // either.
        feature.eventReceived(new StatelessEvent(Collections.<String, Object>singletonMap("RX_STREAM_LOCK_STATUS_5", 1250)));
        assertNull(card.getProxy().getParameter("RX_REF_OFFSET_VALUES"));
    }
}
