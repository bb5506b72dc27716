/*
 * Drives the whole client panel with card readings and button clicks, then inspects the Swing tree
 * it built. Each reading and click goes through invokeAndWait, so the asserts run only after the
 * event thread has handled what was delivered. find walks the tree depth first, and the tests
 * locate widgets by their position in that order. The tests cover tab titles and row labels under
 * the redundancy and bandwidth modes, row colours, the reference-offset probe and its timeout, the
 * transmitter panel, and readings of the wrong type.
 */
package com.gv.card.service.features.rxtxstreamstatistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gv.card.service.features.rxtxstreamstatistics.RxTxStreamStatisticsExample;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParametersBuilder;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParametersBuilder.VideoParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.StreamStatus;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import standin.CardServiceStandIn;

public class RxTxStreamStatisticsTabbedPanelTest {

	private final CardServiceStandIn card = new CardServiceStandIn();
	/**
	 * Set on the event thread by openPanel and read by the test thread only after invokeAndWait
	 * has returned.
	 */
	private RxTxStreamStatisticsTabbedPanel panel;

	/** Starts the features and builds the panel with the card as its host, as the example does. */
	private void openPanel(boolean isRx) throws Exception {
		RxTxStreamStatisticsExample.startFeatures(card, isRx);
		// The features are started before the panel is built, in the same order as the example's
		// main.
		openPanel(RxTxStreamStatisticsExample.createRxTxParameters(isRx));
	}

	private void openPanel(RxTxParameters rxTxParameters) throws Exception {
		SwingUtilities.invokeAndWait(() -> panel = new RxTxStreamStatisticsTabbedPanel(card, rxTxParameters));
	}

	/** A reading from the card, then the Swing event thread runs what it delivered. */
	private void input(String key, Object value) throws Exception {
		card.deviceInput(key, value);
		// An empty task queued behind whatever the delivery posted to the event queue; the queue
		// runs tasks in order, so when this one has run, those earlier tasks have run too.
		SwingUtilities.invokeAndWait(() -> { });
	}

	private void click(AbstractButton button) throws Exception {
		// doClick fires the button's listeners on the event thread, as a real click would.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/**
	 * Depth first, with each parent before its children and the children in getComponents order;
	 * the root itself is included when it matches.
	 */
	private static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** The stream group tabs (the first tabbed pane holds the Video tab). */
	private JTabbedPane groupTabs() {
		// Index 1 is the first tabbed pane nested inside the panel's own one.
		return find(panel, JTabbedPane.class).get(1);
	}

	/** A row's cell: 0 stream ID, 1 port, 2 lane, 3 lock state. */
	private JLabel cell(int tab, int row, int column) {
		List<JLabel> labels = find(groupTabs().getComponentAt(tab), JLabel.class);
		// Each tab is taken to end in 24 rows of 4 labels, with any header labels before them: if
		// a tab holds 101 labels, headers is 5 and cell(tab, 3, 2) is label 5 + 3 * 4 + 2 = 19.
		int headers = labels.size() - 24 * 4;
		return labels.get(headers + row * 4 + column);
	}

	private void assertRow(int tab, int row, String streamId, String port, String lane) {
		assertEquals(streamId, cell(tab, row, 0).getText());
		assertEquals(port, cell(tab, row, 1).getText());
		assertEquals(lane, cell(tab, row, 2).getText());
	}

	private JRadioButton radio(int tab, int row) {
		// find does not filter by visibility, so hidden radios still count toward the row index.
		return find(groupTabs().getComponentAt(tab), JRadioButton.class).get(row);
	}

	private ReferenceOffsetPanel referenceOffsetPanel() {
		// Throws IndexOutOfBoundsException when the panel has no ReferenceOffsetPanel; the
		// transmitter test checks that case with find directly.
		return find(panel, ReferenceOffsetPanel.class).get(0);
	}

	/** 1 the selected stream, 3 the measurement. */
	private String referenceOffsetText(int label) {
		return find(referenceOffsetPanel(), JLabel.class).get(label).getText();
	}

	private boolean referenceOffsetShown() {
		// The visibility of the reference-offset panel's first child is taken as whether the probe
		// part is shown.
		return referenceOffsetPanel().getComponent(0).isVisible();
	}

	@Test
	public void layoutShowsGroupTabsAndRowsWithRedundancyOffAndOn() throws Exception {
		openPanel(true);
		input("RX_REDUNDANCY_MODE", false);
		input("RX_BANDWIDTH_MODE", false);
		// With redundancy and bandwidth off, the tabs are expected to cover 24 streams each, and
		// row 3 of the first tab is stream 148 on port 1, lane 2.
		assertEquals("RX 145-168", groupTabs().getTitleAt(0));
		assertEquals("RX 169-192", groupTabs().getTitleAt(1));
		assertRow(0, 3, "148", "1", "2");

		input("RX_REDUNDANCY_MODE", true);
		// With redundancy on, the rows are expected to pair up as A and B of one stream, so rows 2
		// and 3 become 146-A and 146-B.
		assertEquals("RX 157-168", groupTabs().getTitleAt(1));
		assertEquals("146-A", cell(0, 2, 0).getText());
		assertEquals("146-B", cell(0, 3, 0).getText());
	}

	@Test
	public void liveStatusColoursTheRow() throws Exception {
		openPanel(true);
		input("RX_REDUNDANCY_MODE", false);
		input("RX_STREAM_ALARM_STATUS_2", "ALARM_OFF");
		input("RX_STREAM_LOCK_STATUS_2", 1);
		input("RX_STREAM_ALARM_STATUS_3", "ALARM_ON");
		// With redundancy off, stream key 2 is row 2 of tab 0; stream 3 has an alarm and no lock
		// status, and its stream ID cell is expected in the error colour.
		assertEquals("SYNC", cell(0, 2, 3).getText());
		assertEquals(StreamStatus.SYNCHRONOUS.getColor(), cell(0, 2, 3).getBackground());
		assertEquals(RxTxStreamStatisticsTab.OK_COLOR, cell(0, 2, 0).getBackground());
		assertEquals(RxTxStreamStatisticsTab.ERROR_COLOR, cell(0, 3, 0).getBackground());

		input("RX_REDUNDANCY_MODE", true);
		// With redundancy on, stream 2's lock text moves to row 4. Row 5, its partner, is blank
		// but still takes the synchronous colour. Stream 3's alarm moves to row 6.
		assertEquals("SYNC", cell(0, 4, 3).getText());
		assertEquals("", cell(0, 5, 3).getText());
		assertEquals(StreamStatus.SYNCHRONOUS.getColor(), cell(0, 5, 3).getBackground());
		assertEquals(RxTxStreamStatisticsTab.OK_COLOR, cell(0, 4, 0).getBackground());
		assertEquals(RxTxStreamStatisticsTab.ERROR_COLOR, cell(0, 6, 0).getBackground());
	}

	@Test
	public void probeMeasuresTheSelectedStream() throws Exception {
		openPanel(true);
		input("RX_REDUNDANCY_MODE", false);
		click(radio(0, 2));
		// Radio row 2 selects stream key 2, displayed as 147.
		assertEquals("147", referenceOffsetText(1));

		PrintStream standardOutput = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The probe is expected to print its command to standard output, so System.out is swapped
		// for a buffer and put back in finally even if the click throws.
		System.setOut(new PrintStream(printed, true));
		try {
			click(find(referenceOffsetPanel(), JButton.class).get(0));
		} finally {
			System.setOut(standardOutput);
		}
		// The printed command carries the key index 2, not the displayed ID 147.
		assertTrue(printed.toString(), printed.toString().contains("RX_REF_OFFSET_INDEX SET 2"));

		// The answer comes on the INFO key of that same index.
		input("RX_REF_OFFSET_INFO_2", 1250);
		assertEquals("1250 nS", referenceOffsetText(3));
	}

	@Test
	public void portAndLaneNumbering() throws Exception {
		openPanel(true);
		input("RX_REDUNDANCY_MODE", false);
		input("RX_BANDWIDTH_MODE", true);
		input("RX_STREAM_FORMAT", "ST2110");
		// With bandwidth on and ST2110, streams 150 and 151 are expected on lanes 1 and 2 of port
		// 1, and stream 217 on port 7; ST2022-6 moves 217 to port 4 without changing its ID.
		assertRow(0, 5, "150", "1", "1");
		assertRow(0, 6, "151", "1", "2");
		assertRow(3, 0, "217", "7", "1");
		input("RX_STREAM_FORMAT", "ST2022-6");
		assertRow(3, 0, "217", "4", "1");

		input("RX_BANDWIDTH_MODE", false);
		input("RX_REDUNDANCY_MODE", true);
		// With bandwidth off and redundancy on, the A and B rows of a stream are expected on ports
		// three apart: 1 and 4 for 145, 7 and 10 for 181.
		assertRow(0, 0, "145-A", "1", "1");
		assertRow(0, 1, "145-B", "4", "1");
		assertRow(3, 0, "181-A", "7", "1");
		assertRow(3, 1, "181-B", "10", "1");
	}

	@Test
	public void redundancyOnClearsAnOddSelectionAndHidesOddRadios() throws Exception {
		openPanel(true);
		input("RX_REDUNDANCY_MODE", false);
		click(radio(0, 2));
		input("RX_REDUNDANCY_MODE", true);
		// Row 2 stays selectable with redundancy on, so the probe part stays shown; row 3's radio
		// is hidden.
		assertTrue(referenceOffsetShown());
		assertFalse(radio(0, 3).isVisible());
		assertTrue(radio(0, 2).isVisible());

		input("RX_REDUNDANCY_MODE", false);
		click(radio(0, 3));
		assertEquals("148", referenceOffsetText(1));
		input("RX_REDUNDANCY_MODE", true);
		// Selecting row 3 (stream 148) and then turning redundancy on is expected to clear the
		// selection, hiding the probe part and emptying the stream label.
		assertFalse(referenceOffsetShown());
		assertEquals("", referenceOffsetText(1));
	}

	@Test
	public void receiverWithoutReferenceOffsetKeysClearsAnOddSelectionOnRedundancy() throws Exception {
		RxTxParameters receiver = RxTxStreamStatisticsExample.createRxTxParameters(true);
		VideoParameters video = receiver.getVideoParameters();
		// Same receiver keys, but without the reference-offset keys, the redundant offset and the
		// stream format; the row-3 selection must still be cleared.
		openPanel(new RxTxParametersBuilder().setRx(true)
				.setSupportedStreamCapacity(receiver.getSupportedStreamCapacity())
				.setBandwidthModeKey(receiver.getBandwidthModeKey())
				.setRedundancyModeKey(receiver.getRedundancyModeKey())
				.setVideoParameters(video.getStatusKeys(), video.getAlarmStatusKeys(), video.getHeaderNames())
				.createRxTxParameters());
		input("RX_REDUNDANCY_MODE", false);
		click(radio(0, 3));
		input("RX_REDUNDANCY_MODE", true);
		assertFalse(referenceOffsetShown());
	}

	@Test
	public void probeWithoutAnswerShowsNoResponse() throws Exception {
		openPanel(true);
		click(radio(0, 0));
		click(find(referenceOffsetPanel(), JButton.class).get(0));
		ReferenceOffsetPanel referenceOffsetPanel = referenceOffsetPanel();
		// Nothing answers the probe here, so the panel's timer is expected to be still running;
		// the test reaches that field from the same package.
		assertTrue(referenceOffsetPanel.refOffsetTimer.isRunning());
		SwingUtilities.invokeAndWait(() -> {
			// Stopping the timer and calling its listeners at once on the event thread gives the
			// timeout without waiting for it; null is passed as the event.
			referenceOffsetPanel.refOffsetTimer.stop();
			for (ActionListener listener : referenceOffsetPanel.refOffsetTimer.getActionListeners()) {
				listener.actionPerformed(null);
			}
		});
		assertEquals("No response from device", referenceOffsetText(3));
	}

	@Test
	public void transmitterPanelHasTxTabsAndNoReferenceOffset() throws Exception {
		openPanel(false);
		input("TX_REDUNDANCY_MODE", false);
		assertEquals("TX 145-168", groupTabs().getTitleAt(0));
		// Only RX keys carry reference offsets, so the transmitter panel is expected to have
		// neither the probe panel nor row radios.
		assertTrue(find(panel, ReferenceOffsetPanel.class).isEmpty());
		assertTrue(find(panel, JRadioButton.class).isEmpty());
	}

	@Test
	public void wrongValueTypesAreLoggedAndChangeNothing() throws Exception {
		List<String> errors = new ArrayList<>();
		// Collects only ERROR-level messages from the root logger; it is removed in finally so
		// that later tests do not add to this list.
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				if (event.getLevel() == Level.ERROR) {
					errors.add(event.getRenderedMessage());
				}
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getRootLogger().addAppender(appender);
		try {
			openPanel(true);
			input("RX_REDUNDANCY_MODE", false);
			// A String "true" for either mode key and a String for a lock state are each expected
			// to log an error; comparing as sets ignores order and repeats.
			input("RX_REDUNDANCY_MODE", "true");
			input("RX_BANDWIDTH_MODE", "true");
			input("RX_STREAM_LOCK_STATE_2", "SYNC");
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		assertEquals("RX 145-168", groupTabs().getTitleAt(0));
		// The bad readings must change nothing: the title keeps the redundancy-off range, stream
		// 151 keeps lane 3 rather than the lane 2 it gets with bandwidth on, and the lock cell
		// keeps its initial "---".
		assertRow(0, 6, "151", "1", "3");
		assertEquals("---", cell(0, 2, 3).getText());
		assertEquals(new HashSet<>(Arrays.asList("[updatePortAndLaneID] wrong type for new value, expected boolean",
				"[updateReferenceOffsetRedundacyMode] wrong type for new value, expected boolean",
				"[updateStreamLockStatusColor] illegal argument:class java.lang.String")), new HashSet<>(errors));
	}
}
