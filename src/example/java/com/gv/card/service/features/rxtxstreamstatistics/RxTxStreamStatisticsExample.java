/*
 * Builds the receive or transmit side of the stream-statistics feature set around one
 * CardServiceStandIn and gives the window panel a parameter set made from the same key names, so
 * the panel watches the values the features write. key and streamKeys are the one place those
 * names are made, and the tests import them to build matching keys. main starts the features and
 * opens the panel before it reads any line from standard input, so every reading arrives after
 * both are set up.
 */
package com.gv.card.service.features.rxtxstreamstatistics;

import com.gv.card.service.commons.key.Key;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParametersBuilder;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.StreamMode;
import com.gv.card.service.features.rxtxstreamstatistics.ui.RxTxStreamStatisticsTabbedPanel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import standin.CardServiceStandIn;

/**
 * Does the hosts' part: creates the card-service stand-in, the two features and the panel in a window,
 * then reads the card's readings as lines "KEY VALUE" on standard input.
 * Receiver by default; "tx" as the first argument builds the transmitter side.
 */
public class RxTxStreamStatisticsExample {

    private static final Logger log = Logger.getLogger(RxTxStreamStatisticsExample.class);

    /**
     * Length of every key array that streamKeys builds, and the capacity given to the panel; it is
     * the 144 of the description string.
     */
    private static final int SUPPORTED_STREAM_CAPACITY = 144;
    /**
     * Half the capacity, matching the 72 main and 72 redundant streams that the description gives
     * for redundancy on.
     */
    private static final int REDUNDANT_STREAM_OFFSET = 72;
    /**
     * Receiver column headings; the transmitter takes only the first four, without Ref Offset.
     */
    private static final String[] HEADER_NAMES = {"Stream ID", "Port", "Lane", "Lock State", "Ref Offset"};

    public static void main(final String[] args) throws Exception {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        // Only a first argument of exactly "tx" gives the transmitter; no argument, "TX" or any
        // other word gives the receiver.
        final boolean isRx = !(args.length > 0 && args[0].equals("tx"));

        final CardServiceStandIn card = new CardServiceStandIn();
        startFeatures(card, isRx);
        final RxTxParameters rxTxParameters = createRxTxParameters(isRx);
        // The frame is built on the Swing event thread, and invokeAndWait holds main until the
        // frame is shown, so no input is read before the panel exists.
        SwingUtilities.invokeAndWait(() -> {
            final JFrame frame = new JFrame((isRx ? "RX" : "TX") + " stream statistics");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(new RxTxStreamStatisticsTabbedPanel(card, rxTxParameters));
            frame.pack();
            frame.setVisible(true);
        });

        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Loops until standard input ends, when readLine gives null; each line is one reading.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            // Trimming first stops a leading space from giving an empty first part, and the limit
            // of 2 keeps spaces inside the value: "RX_STREAM_FORMAT ST2022-6 x" gives key
            // RX_STREAM_FORMAT and value "ST2022-6 x".
            final String[] keyAndValue = line.trim().split("\\s+", 2);
            if (keyAndValue.length == 2) {
                card.deviceInput(keyAndValue[0], parseValue(keyAndValue[1]));
            } else if (!line.trim().isEmpty()) {
                log.warn("Expected a line KEY VALUE: " + line);
            }
        }
    }

    /** Creates the features as the card-service platform does, and starts them. */
    public static void startFeatures(final CardServiceStandIn card, final boolean isRx) {
        final String prefix = isRx ? "RX_" : "TX_";
        // Lock status and alarm status are the readings the feature tests feed; lock state and
        // sync-bit alarm are the values those tests read back, all four as 144-key arrays.
        new RxTxStreamStatisticsFeature(card::stateHandler,
                                        streamKeys(prefix + "STREAM_LOCK_STATUS_"),
                                        streamKeys(prefix + "STREAM_ALARM_STATUS_"),
                                        streamKeys(prefix + "STREAM_LOCK_STATE_"),
                                        streamKeys(prefix + "STREAM_SYNC_BIT_ALARM_")).init();
        // Only the receiver gets the reference-offset feature, which turns the per-stream INFO
        // readings into the RX_REF_OFFSET_VALUES value, as ReferenceOffsetFeatureTest shows.
        if (isRx) {
            new ReferenceOffsetFeature(card::stateHandler, card::eventRegistration,
                                       key("RX_REF_OFFSET_INDEX"),
                                       streamKeys("RX_REF_OFFSET_INFO_"),
                                       key("RX_REF_OFFSET_VALUES")).init();
        }
    }

    /** The panel's parameters, as the iControl client builds them. */
    public static RxTxParameters createRxTxParameters(final boolean isRx) {
        final String prefix = isRx ? "RX_" : "TX_";
        // Maps each value of the STREAM_FORMAT key to a mode; the port-and-lane test expects
        // different port numbers for these two formats.
        final Map<String, StreamMode> streamModeMap = new HashMap<>();
        streamModeMap.put("ST2022-6", StreamMode.VIDEO_AUDIO_METADATA);
        streamModeMap.put("ST2110", StreamMode.VIDEO);

        final RxTxParametersBuilder builder = new RxTxParametersBuilder()
                .setRx(isRx)
                .setSupportedStreamCapacity(SUPPORTED_STREAM_CAPACITY)
                .setRedundantStreamOffset(REDUNDANT_STREAM_OFFSET)
                .setBandwidthModeKey(key(prefix + "BANDWIDTH_MODE"))
                .setRedundancyModeKey(key(prefix + "REDUNDANCY_MODE"))
                .setStreamFormatKey(key(prefix + "STREAM_FORMAT"))
                .setStreamModeMap(streamModeMap)
                .setStreamConfigDescription("144 SMPTE streams; with redundancy on, 72 main (-A) and 72 redundant (-B)");
        if (isRx) {
            // The receiver also passes the reference-offset index and values keys; the transmitter
            // call below leaves them out, and its panel is expected to have no
            // ReferenceOffsetPanel and no radio buttons.
            builder.setVideoParameters(streamKeys("RX_STREAM_LOCK_STATE_"), streamKeys("RX_STREAM_ALARM_STATUS_"),
                                       key("RX_REF_OFFSET_INDEX"), key("RX_REF_OFFSET_VALUES"), HEADER_NAMES);
        } else {
            // Arrays.copyOf with length 4 drops the last heading, Ref Offset.
            builder.setVideoParameters(streamKeys("TX_STREAM_LOCK_STATE_"), streamKeys("TX_STREAM_ALARM_STATUS_"),
                                       Arrays.copyOf(HEADER_NAMES, 4));
        }
        return builder.createRxTxParameters();
    }

    /**
     * Each call returns a new Key whose name() gives the string unchanged.
     */
    static Key key(final String name) {
        return () -> name;
    }

    /** One key a stream, its name ending in the stream index. */
    static Key[] streamKeys(final String namePrefix) {
        // Indexes 0 to 143: streamKeys("RX_STREAM_LOCK_STATE_") gives RX_STREAM_LOCK_STATE_0 up to
        // RX_STREAM_LOCK_STATE_143, and the tests use these suffixes as stream numbers.
        final Key[] keys = new Key[SUPPORTED_STREAM_CAPACITY];
        for (int index = 0; index < keys.length; index++) {
            keys[index] = key(namePrefix + index);
        }
        return keys;
    }

    /** true/false as Boolean, a whole number as Integer, anything else as String. */
    private static Object parseValue(final String text) {
        // The check is case-sensitive, so "True" is not a Boolean and ends up as a String.
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        try {
            // Integer.valueOf accepts a sign, so "-1" becomes the Integer -1, which the
            // reference-offset test uses as an error code; "1.5", or a number beyond the int
            // range, falls through to String.
            return Integer.valueOf(text);
        } catch (final NumberFormatException e) {
            return text;
        }
    }
}
