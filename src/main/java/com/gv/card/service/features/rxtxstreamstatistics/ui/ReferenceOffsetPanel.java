/*
 * Shows a receiver strip for requesting a reference-offset measurement of one stream and
 * displaying the reply; the strip stays hidden until a stream is chosen through
 * setSelectedRefOffsetStreamId. The Probe button highlights itself, starts a 5-second one-shot
 * timer and sends the stream index through the owner's proxy. Bound ProxyHandler callbacks then
 * either fill in the result from a per-stream map, stopping the timer, or, when redundancy becomes
 * active, drop an odd-numbered selection and hide the strip. If the timer fires first, the strip
 * reports that the device did not respond.
 */
package com.gv.card.service.features.rxtxstreamstatistics.ui;

import com.gv.card.service.commons.key.Key;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParameters;
import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.beans.MTBeanConstants;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.ProxyProcessorListener;
import com.miranda.icontrol.panel.MTGenericPanelInterface;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class ReferenceOffsetPanel  extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ReferenceOffsetPanel.class);
	MTGenericPanelInterface owner;
	
	// Rx-Tx parameters
	private final RxTxParameters rxTxParameters;
	
	// Total number of streams supported - from rxTxParameters (SMPTE streams)
	private int totalNumberOfStreams;

	// UI parametres
	private static final Font FONT_TYPE = MTBeanConstants.fnt10;
	private static final Color ACTIVE_PROBE_BUTTON_COLOR = Color.ORANGE.darker();
	private static final String SELECTED_RX_LABEL = "SELECTED RX: ";
	private static final String REFERENCE_OFFSET_LABEL = "MEASURE REFERENCE OFFSET: ";
	/**
	 * This value is negative, so it never passes the selection checks. Because -1 % 2 is -1 in
	 * Java, the redundancy check also leaves it alone.
	 */
	private static final int NOT_SELECTED = -1;
	
	// index of rx SMPTE stream selected to send probe command
	private int selectedRefOffsetStreamIndex = NOT_SELECTED;

	// Ref Offset
	private JButton probeButton;
	private ActionListener probeButtonActionListener;
	Timer refOffsetTimer;
	
	// GUI components:
	private JPanel refOffsetPanel;
	private JLabel refOffsetStreamId;
	private JLabel refOffsetMeasurement;
	
	public ReferenceOffsetPanel(MTGenericPanelInterface owner, RxTxParameters rxTxParameters, int totalNumberOfStreams) {
		super();
		this.owner = owner;
		this.rxTxParameters = rxTxParameters;
		this.totalNumberOfStreams = totalNumberOfStreams;

		initComponents();
		initProxyHandler();
		initRefOffsetTimer();
	}
	
	private void initComponents() {
		refOffsetPanel = new JPanel();
		refOffsetPanel.setBorder(BorderFactory.createRaisedBevelBorder());

		refOffsetPanel.setLayout(new MTGridLayout(1, 100));
		
		// Each constraint's second argument is a running sum of columnCount, giving starts of 1,
		// 16, 23, 54 and 86. The last start plus the button's 14 reaches the 100 columns given to
		// the layout.
		int columnCount = 0;
		refOffsetPanel.add(createLabel(SELECTED_RX_LABEL), new MTGridLayoutConstraint(0, columnCount += 1, 1, 15));

		refOffsetStreamId = createLabel("");
		refOffsetPanel.add(refOffsetStreamId, new MTGridLayoutConstraint(0, columnCount += 15, 1, 6));
		
		refOffsetPanel.add(createLabel(REFERENCE_OFFSET_LABEL), new MTGridLayoutConstraint(0, columnCount += 7, 1, 31));
		
		
		refOffsetMeasurement = createLabel("");
		refOffsetPanel.add(refOffsetMeasurement, new MTGridLayoutConstraint(0, columnCount += 31, 1, 32));
		
		probeButton = new JButton("Probe");
		probeButton.setOpaque(true);
		probeButton.addActionListener(getButtonActionListener());

		refOffsetPanel.add(probeButton, new MTGridLayoutConstraint(0, columnCount += 32, 1, 14));
		
		refOffsetPanel.setVisible(false);
		
		setLayout(new MTGridLayout(1, 1));
		add(refOffsetPanel, new MTGridLayoutConstraint(0, 0, 1, 1));
	}

	private JLabel createLabel(String title) {
		JLabel label = new JLabel(title);
		label.setFont(FONT_TYPE);
		label.setHorizontalAlignment(SwingConstants.LEFT);
		return label;
	}
	
	private ActionListener getButtonActionListener() {

		if (probeButtonActionListener == null) {
			probeButtonActionListener = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent evt) {
					// Does nothing when no stream is selected or when no command key is defined.
					if (selectedRefOffsetStreamIndex != NOT_SELECTED) {
						Key cmdKey = rxTxParameters.getVideoParameters().getReferenceOffsetIndexKey();
						if (cmdKey != null) {
							try {
								// The highlight and the timeout are set and the old result is
								// cleared before sending. A RemoteException is only logged, so the
								// button stays highlighted until the timer fires.
								probeButton.setBackground(ACTIVE_PROBE_BUTTON_COLOR);
								refOffsetTimer.start();
								refOffsetMeasurement.setText("");
								owner.getProxy().setParameter(cmdKey.name(), "SET", selectedRefOffsetStreamIndex);
							} catch (RemoteException e1) {
								log.error("[probeButton.actionPerformed]", e1);
							}
						}
					}
				}
			};
		}
		return probeButtonActionListener;
	}

	public void setSelectedRefOffsetStreamId(String streamId, int streamIndex) {
		if (log.isDebugEnabled()) {
			log.debug("[setSelectedRefOffsetStreamId] streamId:" + streamId + " streamIndex:" + streamIndex);
		}
		// Valid indexes run from 0 to totalNumberOfStreams - 1; with 48 streams, 47 is accepted
		// and 48 throws.
		if (streamIndex < 0 || streamIndex >= totalNumberOfStreams) {
			throw new IllegalArgumentException(
					"[setSelectedRefOffsetStreamId] streamId=" + streamId + "+ is out of range [0," + totalNumberOfStreams + "]");
		}
		
		// Selected stream index set to command correct stream 
		selectedRefOffsetStreamIndex = streamIndex;	

		// Streamn label
		refOffsetPanel.setVisible(true);
		refOffsetStreamId.setText(streamId);
		refOffsetMeasurement.setText("");
	}

	/**
	 * One handler serves both the result key and the redundancy-mode key; a key that is not
	 * defined is not bound.
	 */
	private void initProxyHandler() {
		ProxyHandler proxyHandler = new ProxyHandler();
		Key key = rxTxParameters.getVideoParameters().getReferenceOffetIndexValuePairKey();
		if (key != null) {
			GenericProxyProcessor processor = new GenericProxyProcessor(key.name(), proxyHandler);
			owner.bindItem(processor, key.name(), null, false);
		}
		
		key = rxTxParameters.getRedundancyModeKey();
		if (key != null) {
			GenericProxyProcessor processor = new GenericProxyProcessor(key.name(), proxyHandler);
			owner.bindItem(processor, key.name(), null, false);
		}
	}
	
	private final class ProxyHandler implements ProxyProcessorListener {

		@Override
		public void newVal(String key, Object value) {
			if (key == null || value == null) {
				log.error("[newVal] called with invalid null parameters");
				return;
			}
			if (log.isDebugEnabled()) {
				log.debug("[ProxyHandler.newVal] key:" + key + " value" + value);
			}
			
			Key valuePairKey = rxTxParameters.getVideoParameters().getReferenceOffetIndexValuePairKey();
			// Keys are matched by name, and any other key is ignored.
			if (valuePairKey != null && key.equals(valuePairKey.name())) {
				updateReferenceOffsetMeasurement(value);
			} 
			else if (key.equals(rxTxParameters.getRedundancyModeKey().name())) {
				updateReferenceOffsetRedundacyMode(value);
			}
		}

		@Override
		public void newInfo(String key, Object val) {

		}
	}

	/**
	 * A non-Boolean value is logged and ignored. Active redundancy with an odd selection, e.g. 3
	 * (3 % 2 == 1), clears the labels, stops the timer, restores the button and hides the strip.
	 * An even index such as 2 is kept.
	 */
	private void updateReferenceOffsetRedundacyMode(Object newValue) {
		if (!(newValue instanceof Boolean)) {
			log.error("[updateReferenceOffsetRedundacyMode] wrong type for new value, expected boolean");
			return;
		}
		boolean isRedundancyActive = (Boolean) newValue;
		if (isRedundancyActive && selectedRefOffsetStreamIndex % 2 == 1) {			
			selectedRefOffsetStreamIndex = NOT_SELECTED;
			
			refOffsetMeasurement.setText("");
			refOffsetStreamId.setText("");
			refOffsetTimer.stop();
			probeButton.setBackground(getBackground());
			refOffsetPanel.setVisible(false);
		}
	}
	
	/**
	 * The timer stops for any map, but the button is restored only for a non-empty one. The label
	 * changes only if the map has an entry for the selected index.
	 */
	@SuppressWarnings("unchecked")
	private void updateReferenceOffsetMeasurement(Object value) {
		if (value == null || !(value instanceof Map)) {
			log.error("[updateReferenceOffsetMeasurement] value is null or not a Map instance");
			return;
		}

		refOffsetTimer.stop();
		Map<Integer, String> info = (Map<Integer, String>) value;

		if (!info.isEmpty()) {
			probeButton.setBackground(getBackground());
			if (info.containsKey(selectedRefOffsetStreamIndex)) {
				String refOffset = info.get(selectedRefOffsetStreamIndex);
				refOffsetMeasurement.setText(refOffset);
			}
		}
	}
	
	private void initRefOffsetTimer() {
		// refOffsetTimerListener is an instance field initializer, which Java runs before the
		// constructor body, so it is already set when this timer is created. The timer fires once,
		// 5000 ms after a probe, unless a reply stops it first.
		refOffsetTimer = new Timer(5000, refOffsetTimerListener);
		refOffsetTimer.setRepeats(false);
	}
	
	/**
	 * Timeout action: reports the missing reply and restores the button's normal background.
	 */
	ActionListener refOffsetTimerListener = new ActionListener() {
		   public void actionPerformed(ActionEvent ae) {
				refOffsetMeasurement.setText("No response from device");
				probeButton.setBackground(getBackground());
		   }
		};
}
