/*
 * Builds one tab of a stream statistics table and keeps it current from values the panel owner's
 * proxy pushes. Each row shows a stream's ID, port, lane and lock state, and on the receive side a
 * reference-offset radio button. The constructor builds the grid and binds its keys to one
 * ProxyHandler, but only for the VIDEO stream type. Bandwidth, redundancy and stream-format values
 * change shared flags, after which every row's ID, port and lane text is recomputed from the row
 * index and group number. Lock and alarm values arrive per stream index and are mapped back to a
 * row, so the row-to-stream arithmetic and its inverse must stay consistent.
 */
package com.gv.card.service.features.rxtxstreamstatistics.ui;

import com.gv.card.service.commons.key.Key;
import com.gv.card.service.features.guitools.widgets.GuiUtils;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxParameters;
import com.gv.card.service.features.rxtxstreamstatistics.common.RxTxStreamStatisticsConstants;
import com.gv.card.service.features.rxtxstreamstatistics.common.StreamStatus;
import com.miranda.icontrol.beans.GenericProxyProcessor;
import com.miranda.icontrol.beans.MTGridLayout;
import com.miranda.icontrol.beans.MTGridLayoutConstraint;
import com.miranda.icontrol.beans.ProxyProcessorListener;
import com.miranda.icontrol.panel.MTGenericPanelInterface;
import com.miranda.icontrol.service.MTParameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.log4j.Logger;

/**
 * Panel for one group of streams. The group number selects which slice of stream indices the rows
 * show, and redundancy mode decides whether rows map one-to-one to streams or come in
 * main/redundant pairs.
 */
public class RxTxStreamStatisticsTab extends JPanel{
	private static final long serialVersionUID = 1L;

	private final static Logger log = Logger.getLogger(RxTxStreamStatisticsTab.class);

	/**
	 * Supplies bindItem for key subscriptions and getProxy for reading current values.
	 */
	private final MTGenericPanelInterface owner;
	/**
	 * Owns the button group shared by the radio buttons and receives the selected reference-offset
	 * stream.
	 */
	private RxTxStreamStatisticsType parentPanel;
	
	private int streamGroupNumber;
	private int numberOfStreams;
	/**
	 * Indexed by stream index: entry i is the lock status key of stream i, as both newVal and
	 * updateStreamFromProxy assume.
	 */
	private final Key[] lockStatusKeys;
	/**
	 * Indexed by stream index like lockStatusKeys; it drives the stream ID label's background.
	 */
	private final Key[] streamAlarmStatusKey;
	private final Key streamBandwidthModeKey;
	private final Key redundancyModeKey;
	private final Key streamFormatKey;
	private final String[] headerNames;

	/**
	 * Column widths in grid units for stream ID, port, lane, lock status and reference offset.
	 * Only the first headerNames.length entries are used, so four headers give 12+9+9+17 = 47
	 * columns and five give 64.
	 */
	private static int[] COLUMN_SPANS = new int[]{12, 9, 9, 17, 17};
	private int[] columnSpans;
	/**
	 * Grid rows reserved above the stream rows for the header strip.
	 */
	private static final int HEADER_ROW_SPAN = 2;
	
	public static final Color OK_COLOR       = new Color(0, 155, 0);
	public static final Color DISABLED_COLOR = new Color(168, 176, 179);
	public static final Color ERROR_COLOR    = new Color(222, 55, 55);
	
	/**
	 * Flags set from proxy values. Redundancy starts as true, so the first borders show paired
	 * rows until the redundancy key reports otherwise; bandwidth starts false, which means 3
	 * streams per lane.
	 */
	private boolean isRx;
	private boolean is6HdBandwidth;
	private boolean isRedundancyActive = true;
	
	private ProxyHandler proxyHandler;
	
	/**
	 * Keyed by row index. rowPanelsMap holds only odd rows, whose bottom border marks the end of
	 * each main/redundant pair.
	 */
	private Map<Integer, JPanel> rowPanelsMap = new HashMap<>();
	private Map<Integer, JLabel> streamIdFieldsMap = new HashMap<>();
	private Map<Integer, JLabel> lockStatusFieldsMap = new HashMap<>();
	private Map<Integer, JLabel> portIdFieldsMap = new HashMap<>();
	private Map<Integer, JLabel> laneIdFieldsMap = new HashMap<>();
	/**
	 * On the receive side this holds every row's radio button; refOffsetPanelMap holds only the
	 * even rows' button cells, whose border is toggled with redundancy.
	 */
	private Map<Integer, JRadioButton> refOffsetFieldsMap = new HashMap<>();
	private Map<Integer, JPanel> refOffsetPanelMap = new HashMap<>();
	
	/**
	 * Translates the stream format value to a StreamMode. streamMode stays null until a known
	 * value arrives, which keeps the port shift in getPortIdRedundancyOff switched off.
	 */
	private final Map<String, RxTxStreamStatisticsConstants.StreamMode> streamModeMap;
	private RxTxStreamStatisticsConstants.StreamMode streamMode;
	
	/**
	 * Matte widths are top, left, bottom, right. The invisible variants omit the bottom line so a
	 * main row merges with the redundant row below it, and the right variants add the table's
	 * right edge.
	 */
	private final static Border leftBorder = BorderFactory.createMatteBorder(0, 1, 1, 0, MetalLookAndFeel.getControlTextColor());
	private final static Border invisibleLeftBorder = BorderFactory.createMatteBorder(0, 1, 0, 0, MetalLookAndFeel.getControlTextColor());
	private final static Border visibleRightBorder = BorderFactory.createMatteBorder(0, 1, 1, 1, MetalLookAndFeel.getControlTextColor());
	private final static Border invisibleRightBorder = BorderFactory.createMatteBorder(0, 1, 0, 1, MetalLookAndFeel.getControlTextColor());

	/**
	 * Created lazily and shared by every radio button of this tab.
	 */
	private ItemListener radioButtonItemListener;
	
	/**
	 * Only VIDEO builds the grid and binds keys. For any other type the key arrays and header
	 * names stay null, nothing is laid out and the panel stays empty.
	 */
	public RxTxStreamStatisticsTab(MTGenericPanelInterface owner, RxTxStreamStatisticsType parent, int streamGroupNumber, int numberOfStreams, RxTxParameters rxTxParameters, RxTxStreamStatisticsConstants.StreamType streamType) {
		super();
		
		this.owner = owner;
		this.parentPanel = parent;
		this.isRx = rxTxParameters.isRx();
		this.streamGroupNumber = streamGroupNumber;
		this.numberOfStreams = numberOfStreams;
		
		this.streamBandwidthModeKey = rxTxParameters.getBandwidthModeKey();
		this.redundancyModeKey = rxTxParameters.getRedundancyModeKey();
		//the stream format key may be null
		this.streamFormatKey = rxTxParameters.getStreamFormatKey();
		this.streamModeMap = rxTxParameters.getStreamModeMap();
		
		switch (streamType) {
			case VIDEO:
				lockStatusKeys = rxTxParameters.getVideoParameters().getStatusKeys();
				streamAlarmStatusKey = rxTxParameters.getVideoParameters().getAlarmStatusKeys();
				headerNames = rxTxParameters.getVideoParameters().getHeaderNames();
				initComponents();
				initProxyHandler();
				break;
			default:
				lockStatusKeys = null;
				streamAlarmStatusKey = null;
				headerNames = null;
				log.info("Do not know how to handle AUDIO or METADATA statistics panel");
				break;
		}
	}
	
	/**
	 * Places the stream table in a 45 by 112 grid at row 1, column 3, 44 rows high and as wide as
	 * the summed column spans.
	 */
	private void initComponents() {
		columnSpans = COLUMN_SPANS;	
		
		this.setLayout(new MTGridLayout(45, 112));
		
		int startColumn = 3;
		int numberOfColumns = Arrays.stream(columnSpans).limit(headerNames.length).sum();
		this.add(setStreamsPanel(), new MTGridLayoutConstraint(1, startColumn, 44, numberOfColumns));
	}
	
	private JPanel setStreamsPanel() {
		int numberOfColumns = Arrays.stream(columnSpans).limit(headerNames.length).sum();
		// Two header rows plus one row per stream; 24 streams give 26 grid rows.
		int numberOfRows = numberOfStreams + HEADER_ROW_SPAN;
		
		JPanel streamsPanel = new JPanel(new BorderLayout());
		streamsPanel .setLayout(new MTGridLayout(numberOfRows, numberOfColumns));
		streamsPanel.add(setupColumnHeaders(numberOfColumns), new MTGridLayoutConstraint(0, 0, HEADER_ROW_SPAN, numberOfColumns));
		streamsPanel.add(setupStreamRows(numberOfColumns), new MTGridLayoutConstraint(2, 0, numberOfStreams, numberOfColumns));
		
		return streamsPanel;
	}
	
	/**
	 * Each header cell starts at the running sum of the spans before it, so with spans 12, 9 and 9
	 * the fourth header starts at column 30.
	 */
	private JPanel setupColumnHeaders(int numberOfColumns){
		JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new MTGridLayout(1, numberOfColumns));
		
		for(int columnIndex = 0, column = 0; columnIndex < headerNames.length; columnIndex++) {
			String columnName = headerNames[columnIndex];
			JComponent wrap = new JPanel(new BorderLayout());
			wrap.add(GuiUtils.createColumnHeader(columnName));
			wrap.setBorder(BorderFactory.createRaisedBevelBorder());
			int columnSpan = columnSpans[columnIndex]; 
			headerPanel .add(wrap, new MTGridLayoutConstraint(0, column, 1, columnSpans[columnIndex]));
			column += columnSpan;
		}
		return headerPanel;
	}
	
	/**
	 * Builds numberOfStreams rows, each a sub-grid of full width. Cells are placed at the running
	 * sum of column spans in the fixed order stream ID, port, lane, lock status, then the radio
	 * button on the receive side. Every label starts as "---" until updateIdFields or a status
	 * update fills it.
	 */
	private JPanel setupStreamRows(int numberOfColumns) {
		//default cell value
		final String defaultCellValue = "---";
		
		JPanel streamsPanel = new JPanel();
		streamsPanel.setLayout(new MTGridLayout(numberOfStreams, numberOfColumns));

		for(int rowIndex = 0; rowIndex < numberOfStreams; rowIndex++) { 
			int columnIndex = 0;
			int columnSpanIdx = 0;
			JPanel rowPanel = new JPanel();
			rowPanel.setLayout(new MTGridLayout(1, numberOfColumns));
			streamsPanel.add(rowPanel, new MTGridLayoutConstraint(rowIndex, 0, 1, numberOfColumns));

			// Odd rows close a main/redundant pair, so only they later get the pair-separating
			// bottom line.
			if(rowIndex % 2 == 1) {
				rowPanelsMap.put(rowIndex, rowPanel);
			}
			
			JLabel lblStreamId = GuiUtils.createLabelField(defaultCellValue, null, leftBorder);
			lblStreamId.setOpaque(true);
			rowPanel.add(lblStreamId, new MTGridLayoutConstraint(0, columnIndex, 1, columnSpans[columnSpanIdx]));
			//save stream ID field in order to map the connection between stream and status
			streamIdFieldsMap.put(rowIndex, lblStreamId);
			columnIndex += columnSpans[columnSpanIdx];
			columnSpanIdx++;

			JLabel lblPort = GuiUtils.createLabelField(defaultCellValue, null, leftBorder);
			rowPanel.add(lblPort, new MTGridLayoutConstraint(0, columnIndex, 1, columnSpans[columnSpanIdx]));
			portIdFieldsMap.put(rowIndex, lblPort);
			columnIndex += columnSpans[columnSpanIdx];
			columnSpanIdx++;

			JLabel lblLane = GuiUtils.createLabelField(defaultCellValue, null, leftBorder);
			rowPanel.add(lblLane, new MTGridLayoutConstraint(0, columnIndex, 1, columnSpans[columnSpanIdx]));
			laneIdFieldsMap.put(rowIndex, lblLane);
			columnIndex += columnSpans[columnSpanIdx];
			columnSpanIdx++;

			JLabel lblStatus = createLockStateLabel(defaultCellValue);
			// On the transmit side lock status is the last column, so its border carries the right
			// edge.
			lblStatus.setBorder(getVideoLockStateBorder(rowIndex));
			lblStatus.setOpaque(true);
			rowPanel.add(lblStatus, new MTGridLayoutConstraint(0, columnIndex,  1, columnSpans[columnSpanIdx]));
			//save lock status field in order to map the connection between stream and status
			lockStatusFieldsMap.put(rowIndex, lblStatus);
			columnIndex += columnSpans[columnSpanIdx];
			columnSpanIdx++;
			
			if(isRx) {
				// The action command carries the row index, which the item listener parses back to
				// find the stream.
				JPanel buttonPanel = new JPanel();
				buttonPanel.setLayout(new MTGridLayout(1, 1));
				buttonPanel.setBorder(visibleRightBorder);
				
				JRadioButton radioButton = createRadioButton();
				radioButton.setActionCommand(String.valueOf(rowIndex));
				buttonPanel.add(radioButton, new MTGridLayoutConstraint(0, 0, 1, 1));
				rowPanel.add(buttonPanel, new MTGridLayoutConstraint(0, columnIndex, 1, columnSpans[columnSpanIdx]));
				
				refOffsetFieldsMap.put(rowIndex, radioButton);
				if(rowIndex % 2 == 0) {
					refOffsetPanelMap.put(rowIndex, buttonPanel);
				}
			}
			
		}
		
		return streamsPanel;
	}
	
	/**
	 * In redundancy mode even (main) rows lose their bottom line, so they read as one cell with
	 * the redundant row beneath. Receive rows use left-only borders because the button cell
	 * follows; transmit rows close the table on the right.
	 */
	private Border getVideoLockStateBorder(int rowIndex) {
		Border border = null;
		if(isRedundancyActive) {
			//if current row is a primary stream (main) then hide the bottom border as the redundant streams are summarized into one stream row
			if(rowIndex % 2 == 0) {
				border = isRx ? invisibleLeftBorder : invisibleRightBorder;
			} else {
				border = isRx ? leftBorder : visibleRightBorder;
			}
		} else {
			border = isRx? leftBorder : visibleRightBorder;
		}
		return border;
	}
	
	/**
	 * Each button joins the parent's button group, so selecting one deselects any other in that
	 * group.
	 */
	private JRadioButton createRadioButton() {
		JRadioButton radioButton = new JRadioButton();
		radioButton.setHorizontalAlignment(SwingConstants.CENTER);
		radioButton.addItemListener(getRadioButtonItemListener());
		parentPanel.getButtonGroup().add(radioButton);
		return radioButton;
	}

	/**
	 * Deselection events are ignored. On selection the row comes from the group's selected action
	 * command, not the event source: row 3 of group 0 with redundancy gives stream index 73 and ID
	 * "146-B", which are passed to the parent. Any exception is logged.
	 */
	private ItemListener getRadioButtonItemListener() {
		if(radioButtonItemListener == null) {
			radioButtonItemListener = new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent evt) {
					try {
						int	radioButtonState = evt.getStateChange();
						if(radioButtonState == ItemEvent.SELECTED) {
							String actionCommand = parentPanel.getButtonGroup().getSelection().getActionCommand();
							int rowIndex = Integer.parseInt(actionCommand);
							int streamIndexForRow = getStreamIndexForRow(rowIndex, isRedundancyActive);
							parentPanel.setSelectedRefOffsetStreamId(getStreamId(rowIndex), streamIndexForRow);
						}
					} catch(Exception exc) {
						log.error("[getRadioButtonItemListener-itemStateChanged]", exc);
					}
				}
			};
		}
		
		return radioButtonItemListener;
	}
	
	/**
	 * A null text becomes empty; the background only shows because callers make the label opaque.
	 */
	private JLabel createLockStateLabel(String text) {
		JLabel field = new JLabel();
		field.setText( text != null ? text : "");
		field.setFont(GuiUtils.FONT_PLAIN);
		field.setHorizontalAlignment(SwingConstants.CENTER);
		return field;
	}
	
	/**
	 * Without redundancy a group covers numberOfStreams streams; with it, only half as many main
	 * streams, since each takes two rows. With 24 rows, group 2 starts at 24 with redundancy and
	 * at 48 without.
	 */
	private int getFirstStreamIndex(int groupNumber) {
		int indexFactor = isRedundancyActive ? numberOfStreams / 2 : numberOfStreams;
		int index = groupNumber * indexFactor;
		return index;
	}
	
	/**
	 * Same factor as getFirstStreamIndex; group 0 with 24 rows gives 11 with redundancy and 23
	 * without.
	 */
	private int getLastStreamIndex(int groupNumber) {
		int indexFactor = isRedundancyActive ? numberOfStreams / 2 : numberOfStreams;
		int index = groupNumber * indexFactor + (indexFactor - 1);
		return index;
	}
	
	private String getPortId(int rowIndex) {
		return isRedundancyActive? getPortIdRedundancyOn(rowIndex) : getPortIdRedundancyOff(rowIndex);
	}
	
	/**
	 * Gets the port ID when redundancy is active.
	 * 
	 * @param rowIndex the current row index
	 */
	private String getPortIdRedundancyOn(int rowIndex) {
		// A lane holds 6 streams at 6G and 3 at 3G, and a port holds 4 lanes, so one port covers
		// 24 or 12 streams.
		int streamsPerLane = is6HdBandwidth ? 6 : 3;
		int lanesPerPort = 4;
		int mainStreamIndex = getFirstStreamIndex(streamGroupNumber) + (rowIndex / 2);
		// Both rows of a pair use the main stream index. Its 1-based port block is translated
		// through portMappingForRedundancy; at 3G, main index 13 gives block 13 / 12 + 1 = 2.
		int mainPortId = RxTxStreamStatisticsConstants.portMappingForRedundancy.get(mainStreamIndex / (streamsPerLane * lanesPerPort) + 1);
		int redundantPortId =  mainPortId + 3;
		// The redundant row of a pair shows the mapped main port plus 3.
		int portIdForRow = isRowWithRedundantStream(rowIndex) ? redundantPortId : mainPortId;
		return String.valueOf(portIdForRow);
	}
	
	/**
	 * Gets the port ID without redundancy.
	 * 
	 * @param rowIndex the current row index
	 */
	private String getPortIdRedundancyOff(int rowIndex) {
		// Without redundancy the port is the plain 1-based block number. At 6G, stream index 72
		// falls in block 72 / 24 + 1 = 4, which the shift below turns into port 7.
		int streamsPerLane = is6HdBandwidth ? 6 : 3;
		int lanesPerPort = 4;
		int streamIndex = getFirstStreamIndex(streamGroupNumber) + rowIndex;
		int portId = (streamIndex / (streamsPerLane * lanesPerPort)) + 1;
		//if VIDEO mode and 6g mode then physical layout of ports is: 1,2,3,7,8,9 for 6g and 1,2,3,4,5,6 for 3g
		if((RxTxStreamStatisticsConstants.StreamMode.VIDEO_AUDIO.equals(streamMode) 
				|| RxTxStreamStatisticsConstants.StreamMode.VIDEO.equals(streamMode)) && is6HdBandwidth && portId >= 4) {
			portId += 3;
		}
		return String.valueOf(portId);
	}

	private String getLaneId(int rowIndex) {
		return isRedundancyActive ? getLaneIdRedundancyOn(rowIndex) : getLaneIdRedundancyOff(rowIndex);
	}
	
	/**
	 * Gets the lane ID without redundancy.
	 * 
	 * @param rowIndex the current row index
	 */
	private String getLaneIdRedundancyOff(int rowIndex) {
		// Lanes cycle 1 to 4 within each port; at 3G, stream index 13 gives 13 / 3 % 4 + 1 = 1.
		int streamsPerLane = is6HdBandwidth ? 6 : 3;
		int streamIndex = getFirstStreamIndex(streamGroupNumber) + rowIndex;
		int laneId = ((streamIndex / streamsPerLane) % 4) + 1;
		return String.valueOf(laneId);
	}
	
	/**
	 * Gets the lane ID when redundancy is active.
	 *  
	 * @param rowIndex the current row index
	 */
	private String getLaneIdRedundancyOn(int rowIndex) {
		int streamsPerLane = is6HdBandwidth ? 6 : 3;
		// The redundant index is 72 higher, and 72 is a multiple of both 12 and 24, so main and
		// redundant rows always get the same lane number.
		int streamIndexForRow = getStreamIndexForRow(rowIndex, isRedundancyActive);
		int laneId = ((streamIndexForRow / streamsPerLane) % 4) + 1;
		return String.valueOf(laneId);
	}

	private String getStreamId(int rowIndex) {
		return isRedundancyActive ? getStreamIdRedundancyOn(rowIndex) : getStreamIdRedundancyOff(rowIndex);
	}

	/**
	 * Gets the Stream ID without redundancy
	 * 
	 * @param rowIndex the current row index
	 */
	private String getStreamIdRedundancyOff(int rowIndex) {
		// Displayed stream numbers are the zero-based stream index plus 145.
		int streamId = getFirstStreamIndex(streamGroupNumber) + rowIndex + 145;
		return String.valueOf(streamId);
	}
	
	/**
	 * Gets the Stream ID when redundancy is on, suffixed with -A for the main and -B for the redundant stream
	 * 
	 * @param rowIndex the current row index
	 */
	private String getStreamIdRedundancyOn(int rowIndex) {
		// Both rows of a pair show the main stream's number; row 3 of group 0 gives 0 + 1 + 145 =
		// 146 with suffix -B.
		int streamId = getFirstStreamIndex(streamGroupNumber) + (rowIndex / 2) + 145;
		String formatter = isRowWithRedundantStream(rowIndex) ? "%s-B" : "%s-A";
		return String.format(formatter, streamId);
	}
	
	/**
	 * Only meaningful in redundancy mode, where odd rows hold the redundant partner.
	 */
	private boolean isRowWithRedundantStream(int rowIndex) {
		return (rowIndex % 2) == 1;
	}
	
	/**
	 * Inverse of getRowForStreamIndex. With redundancy, row r shows main stream first + r / 2 and
	 * odd rows its partner 72 higher; without it, row r shows first + r.
	 */
	private int getStreamIndexForRow(int rowIndex, boolean isRedundancyMode) {
		if(isRedundancyMode) {
			int mainStreamIndex = getFirstStreamIndex(streamGroupNumber) + (rowIndex / 2);
			int redundantStreamIndex = mainStreamIndex + 72;
			return isRowWithRedundantStream(rowIndex) ? redundantStreamIndex : mainStreamIndex;
		} 
		return getFirstStreamIndex(streamGroupNumber) + rowIndex;
	}
	
	/**
	 * Indices below 72 are main streams and the rest redundant. For group 1 with 24 rows and
	 * redundancy the first index is 12, so stream 13 maps to row 2 and stream 85 to (85 - 72 - 12)
	 * * 2 + 1 = 3. Rows outside 0 to 23 return -1, meaning another tab shows the stream.
	 */
	private int getRowForStreamIndex(int streamIndex, boolean isRedundancyMode) {
		int row = -1;
		if (isRedundancyMode) {
			if (streamIndex < 72) {
				int streambase = streamIndex - getFirstStreamIndex(streamGroupNumber);
				row = streambase * 2;
			} else {// [redundant]
				int streambase = streamIndex - 72 - getFirstStreamIndex(streamGroupNumber);
				row = streambase * 2 + 1;
			}
			
		} else {//not redundancy mode
			row = streamIndex - getFirstStreamIndex(streamGroupNumber);
		}
		// for valid values check the row
		if(row < 0 || row > 23) {
			row= -1;//not visible
		}
		return row;
	}
	
	
	/**
	 * Binds each key to the single ProxyHandler through its own GenericProxyProcessor. The
	 * bandwidth and redundancy keys are used without a null check and must be set; the lock, alarm
	 * and format keys may be absent.
	 */
	private void initProxyHandler() {
		proxyHandler =  new ProxyHandler();
		
			
			if (lockStatusKeys != null) {
				for (Key key : lockStatusKeys) {
					GenericProxyProcessor processor = new GenericProxyProcessor(key.name(), proxyHandler);
					owner.bindItem(processor, key.name(), null, false);
				}
			}

			//streamAlarmStatusKeys has one of the following values ALARM_ON(red), ALARM_OFF(green), ALARM_DISABLED(grey)
			if(streamAlarmStatusKey != null) {
				for (Key key : streamAlarmStatusKey) {
					GenericProxyProcessor processor = new GenericProxyProcessor(key.name(), proxyHandler);
					owner.bindItem(processor, key.name(), null, false);
				}
			}

			//streamBandwidthModeKey 6gb (true) or 3gb (false) mode
			GenericProxyProcessor processor = new GenericProxyProcessor(
					streamBandwidthModeKey.name(), proxyHandler);
			owner.bindItem(processor, streamBandwidthModeKey.name(), null, false);

			
			//redundancyModeKey redundant on (true) or redundant off (false)
			processor = new GenericProxyProcessor(
					redundancyModeKey.name(), proxyHandler);
			owner.bindItem(processor, redundancyModeKey.name(), null, false);

			//the stream format key may be null
			if (streamFormatKey != null) {
				processor = new GenericProxyProcessor(
						streamFormatKey.name(), proxyHandler);
				owner.bindItem(processor, streamFormatKey.name(), null, false);
			}
				
	}

	/**
	 * Dispatches pushed values by key name: mode keys change flags and refresh every row, while
	 * per-stream keys update one row. Values of the wrong type are logged and ignored, and any
	 * exception is logged as a warning and goes no further.
	 */
	private final class ProxyHandler implements ProxyProcessorListener{
		@Override
		public void newVal(String keyName, Object newValue) {
				try{
					if(keyName.equals(streamBandwidthModeKey.name())) {
						if(!(newValue instanceof Boolean)) {
							log.error("[updatePortAndLaneID] wrong type for new value, expected boolean");
							return;
						}
						// Bandwidth changes streams per lane, so port and lane texts must be
						// recomputed.
						is6HdBandwidth = (boolean)newValue;
						updateTabName();
						updateIdFields();
					}
					else if(keyName.equals(redundancyModeKey.name())) {
						if(!(newValue instanceof Boolean)) {
							log.error("[updatePortAndLaneID] wrong type for new value, expected boolean");
							return;
						}
						// Redundancy changes how rows map to streams, so borders, title range and
						// ID texts are redone. Lock and alarm values are re-read from the proxy
						// because the colors shown belong to the old mapping.
						isRedundancyActive = (boolean)newValue;
						updateRowPanelBorders();
						updateTabName();
						updateIdFields();
						updateStreamIdFieldStatusFromProxy();
						updateReferenceOffsetRedundacyMode();
					} else if (streamFormatKey != null && keyName.equals(streamFormatKey.name())) {
						// A value missing from streamModeMap is ignored and the previous mode is
						// kept.
						String streamModeValue = (String) newValue;
						//check is a mode is present in the map
						if(streamModeMap!= null && streamModeMap.get(streamModeValue) != null) {
							streamMode = streamModeMap.get(streamModeValue);
							updateIdFields();
						}
					}
					else {
						//find the stream index, for which the lock status has to be updated
						if (lockStatusKeys != null) {
							// The matching position in the key array is the stream index; a stream
							// outside this tab's rows is dropped by getRowForStreamIndex.
							for (int idx = 0; idx < lockStatusKeys.length; idx++) {
								if (keyName.equals(lockStatusKeys[idx].name())) {
									updateStreamLockStatusColor(idx, newValue);
									return;
								}
							}
						}
						//find the stream index, for which the stream status has to be updated (color of label stream id field)
						if (streamAlarmStatusKey != null) {
							for (int idx = 0; idx < streamAlarmStatusKey.length; idx++) {
								if (keyName.equals(streamAlarmStatusKey[idx].name())) {
									updateStreamIdFieldColor(idx, newValue);
									return;
								}
							}
						}
						
					}
				}catch (Exception e) {
					log.warn("newVal - Failed: "+keyName + " = " + newValue,e);
				}
			}

		/**
		 * Extra info from the proxy is ignored.
		 */
		@Override
		public void newInfo(String key, Object val) {}
	}

	/**
	 * With redundancy, odd rows get a 2-pixel bottom line that groups each pair; without it the
	 * line width is 0.
	 */
	private void updateRowPanelBorders() {
		Color color = MetalLookAndFeel.getControlTextColor();
		Border borderGroup = BorderFactory.createMatteBorder(0, 0, isRedundancyActive ? 2 : 0, 0, color);
		rowPanelsMap.forEach((idx, panel) ->  {
			if (panel != null) {
				panel.setBorder(borderGroup);
			}
		});
	}
	
	private boolean isRowIndexInvalid(int index) {
		return index == -1;
	}
	
	/**
	 * Refreshes every row's text from the current bandwidth, redundancy and stream mode.
	 */
	private void updateIdFields() {
		streamIdFieldsMap.forEach((rowIndex, field) -> field.setText(getStreamId(rowIndex)));
		portIdFieldsMap.forEach((rowIndex, field) -> field.setText(getPortId(rowIndex)));
		laneIdFieldsMap.forEach((rowIndex, field) -> field.setText(getLaneId(rowIndex)));
	}
	
	/**
	 * The title shows the group's displayed stream numbers, e.g. "RX 145-156" for group 0 with 24
	 * rows and redundancy, "RX 145-168" without. It expects this panel to sit inside a
	 * JTabbedPane.
	 */
	private void updateTabName() {
		String formatter= isRx ? "RX %s-%s" : "TX %s-%s"  ;
		String tabTitle = String.format(formatter, (getFirstStreamIndex(streamGroupNumber) + 145),
				(getLastStreamIndex(streamGroupNumber) + 145) );
		JTabbedPane tabbedPane = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, this);
		tabbedPane.setTitleAt(tabbedPane.indexOfComponent(this), tabTitle);
	}
	
	/**
	 * Main streams start at the group's first index, numberOfStreams / 2 of them with redundancy,
	 * and their partners start 72 higher. Group 1 with 24 rows re-reads streams 12 to 23 and 84 to
	 * 95. Nothing is read when there are no lock status keys.
	 */
	private void updateStreamIdFieldStatusFromProxy() {
		try {
			int startMainStreamIndex = getFirstStreamIndex(streamGroupNumber);
			int mainNumberOfStreams = isRedundancyActive ? numberOfStreams / 2 : numberOfStreams;
			int startRedundancyStreamIndex = startMainStreamIndex + 72;
			int redundantNumberOfStreams = isRedundancyActive ? numberOfStreams / 2 : 0;
			
			//update the main streams / streaming status
			if(lockStatusKeys != null) {
				for(int idx = startMainStreamIndex; idx < startMainStreamIndex + mainNumberOfStreams; idx++) {
					updateStreamFromProxy(idx);
				}
				//update the redundant streams / streaming status
				if(isRedundancyActive) {
					for (int idx = startRedundancyStreamIndex; idx < startRedundancyStreamIndex + redundantNumberOfStreams; idx++) {
						updateStreamFromProxy(idx);
					}
				}
			}
		} catch (RemoteException e) {
			log.error("[updateStreamIdFieldStatusFromProxy]",e);
		} catch (Exception e) {
			log.error("[updateStreamIdFieldStatusFromProxy]", e);
		}
	}
	
	/**
	 * Updates the row that now shows the stream with the stream's lock status and alarm status.
	 * 
	 * @param streamIndex the stream index
	 */
	private void updateStreamFromProxy(int streamIndex) throws RemoteException {
		// Reads the current value straight from the owner's proxy; a null parameter leaves that
		// part of the row unchanged.
		Object param = owner.getProxy().getParameter(lockStatusKeys[streamIndex].name());
		if (param != null) {
			updateStreamLockStatusColor(streamIndex, ((MTParameter) param).getValue());
		}
		if (streamAlarmStatusKey != null) {
			param = owner.getProxy().getParameter(streamAlarmStatusKey[streamIndex].name());
			if (param != null) {
				updateStreamIdFieldColor(streamIndex, ((MTParameter) param).getValue());
			}
		}
	}
	
	/**
	 * Lock values must be Integer IDs for StreamStatus.lookupById. The row is painted, redundancy
	 * decides whether text and color are shared across the pair, and the border is re-applied for
	 * the row's parity.
	 */
	private void updateStreamLockStatusColor(int streamIndex, Object newValue) {
		if (!(newValue instanceof Integer)) {
			log.error("[updateStreamLockStatusColor] illegal argument:" + newValue.getClass());
			return;
		}
		int rowIndex = getRowForStreamIndex(streamIndex, isRedundancyActive);
		if (!isRowIndexInvalid(rowIndex)) {
			StreamStatus streamStatus = StreamStatus.lookupById((int) newValue);
			lockStatusFieldsMap.get(rowIndex).setBackground(streamStatus.getColor());
			if (isRedundancyActive) {
				updateStreamLockStatusRedundantPair(rowIndex, streamStatus);
			} else {
				updateStreamLockStatusNonRedundant(rowIndex, streamStatus);
			}
			lockStatusFieldsMap.get(rowIndex).setBorder(getVideoLockStateBorder(rowIndex));

		}
	}
	
	/**
	 * For an odd row the color the caller just set is overwritten, so a redundant stream's own
	 * lock state never shows; the row copies its main row instead.
	 */
	private void updateStreamLockStatusRedundantPair(int rowIndex, StreamStatus streamStatus) {
		JLabel mainField = lockStatusFieldsMap.get(rowIndex);
		//in this mode, we consider the illumination/status of the main stream for both lines (main/redundancy),
		//thus we need to change the text and color of both lines
		if(rowIndex % 2 == 0) {
			//update the background color and text
			mainField.setBackground(streamStatus.getColor());
			mainField.setText(streamStatus.getShortLabel());
			//empty the text and set the same background for the redundant stream row
			JLabel redundantPairField = lockStatusFieldsMap.get(rowIndex + 1);
			redundantPairField.setText("");
			redundantPairField.setBackground(streamStatus.getColor());
		} else {
			mainField.setText("");
			//the redundant row takes over the color of its main stream row
			mainField.setBackground(lockStatusFieldsMap.get(rowIndex - 1).getBackground());
		}
	}
	
	/**
	 * Without redundancy each row shows its own stream's label and color.
	 */
	private void updateStreamLockStatusNonRedundant(int rowIndex, StreamStatus streamStatus) {
		JLabel statusField = lockStatusFieldsMap.get(rowIndex);
		statusField.setBackground(streamStatus.getColor());
		statusField.setText(streamStatus.getShortLabel());
	}
	
	/**
	 * Only String alarm states are accepted; the resulting color goes on the stream ID label of
	 * the stream's row, if this tab shows it.
	 */
	private void updateStreamIdFieldColor(int streamIndex, Object newValue) {
		if(!(newValue instanceof String)) {
			log.error("[updateStreamIdFieldColor] illegal argument:" + newValue.getClass());
			return;
		}
		
		Color color = getColorForStatus((String) newValue);
		//only update streams that are visible on this tab
		int rowIndex = getRowForStreamIndex(streamIndex, isRedundancyActive);
		if(!isRowIndexInvalid(rowIndex)) {
			streamIdFieldsMap.get(rowIndex).setBackground(color);
		}
	}
	
	/**
	 * Unknown strings fall back to the disabled grey, the same as ALARM_DISABLED.
	 */
	private Color getColorForStatus(String status) {
		Color color;
		switch (status) {
			case "ALARM_DISABLED":
				color = DISABLED_COLOR;
				break;
			case "ALARM_ON":
				color = ERROR_COLOR;
				break;
			case "ALARM_OFF":
				color = OK_COLOR;
				break;
			default:
				color = DISABLED_COLOR;
				break;
		}
		return color;
	}
	
	private void updateStreamIdFieldTooltip(int streamIndex, Object newValue) {
		if(!(newValue instanceof String)) {
			log.error("[updateStreamIdFieldTooltip] illegal argument:" + newValue.getClass());
			return;
		}
		
		String tooltipText = (String) newValue;
		//only update streams that are visible on this tab
		int rowIndex = getRowForStreamIndex(streamIndex, isRedundancyActive);
		if(!isRowIndexInvalid(rowIndex)) {
			streamIdFieldsMap.get(rowIndex).setToolTipText(tooltipText);
		}
	}
	
	/**
	 * With redundancy only even rows keep a visible button, so one selection covers a pair, and
	 * their button cells lose the bottom line so the pair's cell reads as one. Without redundancy
	 * every button is shown with a full border.
	 */
	private void updateReferenceOffsetRedundacyMode() {
		refOffsetFieldsMap.forEach((rowIndex , field) -> {
			boolean isVisible = (rowIndex % 2) == 0 ? true : !isRedundancyActive;
			field.setVisible(isVisible);
		});
		refOffsetPanelMap.forEach((rowIndex , panel) -> {
			Border border = isRedundancyActive ? invisibleRightBorder : visibleRightBorder;
			panel.setBorder(border);
		});
	}
}
