/*
 * Builds the top-level statistics panel: an optional centered description line above a tabbed
 * pane. The pane has one tab per stream type (video, audio, metadata) whose parameters are
 * present. Each of those tabs is an RxTxStreamStatisticsType sized by the number of 24-stream
 * groups.
 */
package com.gv.card.service.features.rxtxstreamstatistics.ui;

import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants.StreamType;
import com.miranda.icontrol.beans.MTBeanConstants;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.panel.MTGenericPanelInterface;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class RxTxStreamStatisticsTabbedPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final Font FONT_TYPE = MTBeanConstants.fnt10;
	
	public RxTxStreamStatisticsTabbedPanel(MTGenericPanelInterface owner, RxTxParameters rxTxParameters) {
		super();

		
		int numberOfStreamGroups = getNumberOfStreamGroups(rxTxParameters.getSupportedStreamCapacity());
		String streamStatisticsDescription = rxTxParameters.getStreamConfigDescription();
		
		setLayout(new MTGridLayout(100, 100));

		
		// Without a description the tabs start at 1 with a span of 99. With a non-empty one they
		// start at 6 with a span of 94, after the description's constraint starting at 1 with a
		// span of 5; both placements sum to 100.
		int startLine = 1;
		int lineSpan = 99;
		// A null or empty description adds nothing and keeps the default placement.
		if (rxTxParameters.getStreamConfigDescription() != null) {
			if (streamStatisticsDescription.length() > 0) {
				startLine = 6;
				lineSpan = 94;
				
				add(getTextArea(streamStatisticsDescription), new MTGridLayoutConstraint(1, 5, 5, 90));
			}
		}

		// Tabbed pane below the optional description, spanning all columns
		JTabbedPane allTabs = new JTabbedPane();
		allTabs.setFont(FONT_TYPE);
		if (rxTxParameters.getVideoParameters() != null) {
			allTabs.add(StreamType.VIDEO.getName(), 
					new RxTxStreamStatisticsType(owner, numberOfStreamGroups, rxTxParameters, StreamType.VIDEO));
		}
		if (rxTxParameters.getAudioParameters() != null) {
			allTabs.add(StreamType.AUDIO.getName(), 
					new RxTxStreamStatisticsType(owner, numberOfStreamGroups, rxTxParameters, StreamType.AUDIO));
		}
		if (rxTxParameters.getMetadataParameters() != null) {
			allTabs.add(StreamType.METADATA.getName(), 
					new RxTxStreamStatisticsType(owner, numberOfStreamGroups, rxTxParameters, StreamType.METADATA));
		}
		
		add(allTabs, new MTGridLayoutConstraint(startLine, 0, lineSpan, 100));
	}

	/**
	 * Integer division drops any remainder: a capacity of 48 gives 2 groups and 30 gives 1.
	 * Anything under 24 gives 0, leaving the per-type tabs with no group tabs.
	 */
	private int getNumberOfStreamGroups(int capacity) {
		// Number of Stream groups, 24 streams per group
		return capacity / 24;
	}
	
	private JLabel getTextArea(String text) {
		JLabel description = new JLabel(text);
		description.setBackground(this.getBackground());
		description.setFont(FONT_TYPE);
		description.setHorizontalAlignment(SwingConstants.CENTER);
		return description;
	}

}
