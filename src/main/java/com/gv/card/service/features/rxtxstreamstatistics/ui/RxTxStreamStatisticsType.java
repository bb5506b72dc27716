/*
 * Builds the panel for one stream type: a legend of video states at the top and a tabbed pane
 * below it with one RxTxStreamStatisticsTab per 24-stream group. Receivers also get a
 * ReferenceOffsetPanel in the bottom rows. Each group tab is given this panel. Its getButtonGroup
 * returns one lazily created ButtonGroup shared by all callers, and its
 * setSelectedRefOffsetStreamId forwards a stream selection to the reference-offset strip.
 */
package com.gv.card.service.features.rxtxstreamstatistics.ui;

import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.StreamType;
import com.gv.card.service.features.rxtxstreamstatistics.common.StreamStatus;
import com.miranda.icontrol.beans.MTBeanConstants;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.panel.MTGenericPanelInterface;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class RxTxStreamStatisticsType extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(RxTxStreamStatisticsType.class);

	private static final Font FONT_TYPE = MTBeanConstants.fnt10;

	private boolean isRx;

	private ButtonGroup buttonGroup;

	private ReferenceOffsetPanel refOffsetPanel;

	public RxTxStreamStatisticsType(MTGenericPanelInterface owner, int numberOfStreamGroups, RxTxParameters rxTxParameters,
			RxTxStreamStatisticsConstants.StreamType streamType) {
		super();

		// By the constraints' start and span values, 0–8 holds the legend, 8–100 holds the tabs
		// and 100–104 holds the reference-offset strip.
		setLayout(new MTGridLayout(104, 100));

		// This must be set before the legend is built, because the legend text and tooltips depend
		// on it.
		isRx = rxTxParameters.isRx();
				
		// Legend
		add(getLegendPanel(streamType), new MTGridLayoutConstraint(0, 0, 8, 100));

		// Tabs
		add(getTabs(owner, numberOfStreamGroups, rxTxParameters, streamType),
				new MTGridLayoutConstraint(8, 0, 92, 100));

		// Reference offset panel, receivers only
		if (isRx) {
			refOffsetPanel = getReferenceOffsetPanel(owner, numberOfStreamGroups, rxTxParameters);
			add(refOffsetPanel, new MTGridLayoutConstraint(100, 0, 4, 100));
		}
	}

	private ReferenceOffsetPanel getReferenceOffsetPanel(MTGenericPanelInterface owner, int numberOfStreamGroups,
			RxTxParameters rxTxParameters) {
		// Uses the same 24-streams-per-group size as the tabs, so 2 groups give 48 streams and the
		// strip accepts indexes 0 to 47.
		int totalNumberOfStreams = numberOfStreamGroups * 24;
		ReferenceOffsetPanel referenceOffsetPanel = new ReferenceOffsetPanel(owner, rxTxParameters,
				totalNumberOfStreams);
		return referenceOffsetPanel;
	}

	private Component getTabs(MTGenericPanelInterface owner, int numberOfStreamGroups, RxTxParameters rxTxParameters,
			StreamType streamType) {
		JTabbedPane tabs = new JTabbedPane();
		tabs.setFont(FONT_TYPE);

		// One tab per stream group of 24 streams
		for (int streamGroup = 0; streamGroup < numberOfStreamGroups; streamGroup++) {
			RxTxStreamStatisticsTab streamStatisticsTab = new RxTxStreamStatisticsTab(owner, this, streamGroup,
					24, rxTxParameters, streamType);
			tabs.add(streamStatisticsTab);
		}
		return tabs;
	}

	
	/**
	 * Get legend panel based on the stream type
	 */
	private Component getLegendPanel(StreamType streamType) {
		JPanel legend = new JPanel();

		// Only VIDEO gets legend content. AUDIO, METADATA and any other type return an empty
		// panel, and any other type also logs an error.
		switch (streamType) {

		case VIDEO:
			legend.setLayout(new MTGridLayout(32, 101));

			// Lock status Legend
			String rxTxPrefix = isRx ? "RX" : "TX"; // Is it TX or RX?
			String lockStateStr = "%s Lock State";

			// Locks
			JLabel lbl = new JLabel(String.format(lockStateStr, rxTxPrefix));
			lbl.setFont(FONT_TYPE);
			legend.add(lbl, new MTGridLayoutConstraint(2, 9, 14, 17));
			// The prefix fills the %s in the LOCK and UNLOCK labels, e.g. "RX Lock" on a receiver.
			legend.add(getLegendLabel(StreamStatus.LOCK, rxTxPrefix), new MTGridLayoutConstraint(2, 27, 14, 20));
			legend.add(getLegendLabel(StreamStatus.UNLOCK,rxTxPrefix), new MTGridLayoutConstraint(2, 48, 14, 20));
			legend.add(getLegendLabel(StreamStatus.DISABLED), new MTGridLayoutConstraint(2, 69, 14, 20));
			
			// Video lock state legend
			lbl = new JLabel("Video Lock State");
			lbl.setFont(FONT_TYPE);
			legend.add(lbl, new MTGridLayoutConstraint(18, 9, 14, 17));

			legend.add(getLegendLabel(StreamStatus.SYNCHRONOUS), new MTGridLayoutConstraint(18, 27, 14, 20));
			legend.add(getLegendLabel(StreamStatus.ISOCHRONOUS), new MTGridLayoutConstraint(18, 48, 14, 20));
			legend.add(getLegendLabel(StreamStatus.ASYNCHRONOUS), new MTGridLayoutConstraint(18, 69, 14, 20));
			break;

		case AUDIO:
			/*
			 * no legend panel
			 */
			log.info("[getLegendPanel]No legend panel for Audio tab of statistics panel");
			break;
		case METADATA:
			/*
			 * no legend panel
			 */
			log.info("[getLegendPanel]No legend panel for Metadata tab of statistics panel");
			break;
		default:
			log.error("[getLegendPanel]Unsuported stream type " + streamType);
		}
		return legend;
	}

	private JLabel getLegendLabel(StreamStatus streamStatus) {
		return getLegendLabel(streamStatus, "");
	}

	/**
	 * Formats the state's label with the given text, e.g. "%s Unlock" with "TX" gives "TX Unlock".
	 * Labels without %s come back unchanged because String.format ignores extra arguments. The
	 * swatch uses the state's color as an opaque background and the tooltip (receiver or
	 * transmitter) that matches isRx.
	 */
	private JLabel getLegendLabel(StreamStatus streamStatus,
		String labeFormatStr) {

		JLabel lbl = new JLabel(
			String.format(streamStatus.getLabel(), labeFormatStr),
			SwingConstants.CENTER);
		lbl.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		lbl.setFont(FONT_TYPE);
		lbl.setOpaque(true);
		lbl.setBackground(streamStatus.getColor());
		lbl.setToolTipText(isRx ? streamStatus.getRxDescription() : streamStatus.getTxDescription());

		return lbl;
	}

	public ButtonGroup getButtonGroup() {
		if (buttonGroup == null) {
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}

	/**
	 * Does nothing on a transmitter, where no strip exists. On a receiver, an index outside the
	 * stream count makes the strip throw IllegalArgumentException.
	 */
	public void setSelectedRefOffsetStreamId(String streamId, int streamIndex) {
		if (refOffsetPanel != null) {
			refOffsetPanel.setSelectedRefOffsetStreamId(streamId, streamIndex);
		}
	}
}
