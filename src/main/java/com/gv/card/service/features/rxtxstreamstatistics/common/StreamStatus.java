/*
 * Defines the fixed set of stream states shown for receiver and transmitter streams. Each state
 * carries a numeric id, a display label (some with a %s placeholder), a short label, separate
 * receiver and transmitter HTML tooltip texts and a swatch color. A static map, built once when
 * the class loads, turns a numeric id back into a state through lookupById. The short label is the
 * only field with a setter, so it is mutable state shared by every user of that constant.
 */
package com.gv.card.service.features.rxtxstreamstatistics.common;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public enum StreamStatus {

	//@formatter:off
	ASYNCHRONOUS(0, "Asynchronous", "ASYNC",
			"<html><center>Only available in ST2022-6 Receiver</center><center>SMPTE defined Sync Rbit value of 00 present.</center><center> Not Clean Switch capable</center></html>",
			"<html><center>Only available in ST2022-6 Transmitter</center><center>SMPTE defined Sync Rbit value of 00 assigned.</center><center> Not Clean Switch capable</center></html>",
			new Color(121, 78, 173)),
	SYNCHRONOUS(1, "Synchronous", "SYNC",
			"<html><center>Only available in ST2022-6 Receiver</center><center>SMPTE defined Sync Rbit value of 01, 10, or 11.</center><center> Clean Switch capable</center></html>",
			"<html><center>Only available in ST2022-6 Transmitter</center><center>SMPTE defined Sync Rbit value of 01, 10, or 11.</center><center> Clean Switch capable</center></html>",
			new Color(170, 186, 122)),
	ISOCHRONOUS(2, "Isochronous", "ISOC",
			"<html><center>Only available in ST2022-6 Receiver</center><center>SMPTE defined Sync Rbit value of 01, 10, or 11.</center><center> Top of frame Not Within Defined Network Tolerance Window</center><center> Not Clean Switch capable</center></html>",
			"<html><center>Only available in ST2022-6 Transmitter</center><center>SMPTE defined Sync Rbit value of 11 assigned.</center><center> Top of frame Not Within clean switch window</center></html>",
			new Color(255, 180, 0)),
	DISABLED(3, "Disabled", "N/A",
			"<html><center>Receiver has no valid multicast assigned</center></html>",
			"<html><center>Transmitter has no multicast assigned</center></html>",
			new Color(168, 176, 179)),
	/**
	 * The %s in this label and in UNLOCK's is filled by String.format at display time, e.g. "RX"
	 * gives "RX Lock".
	 */
	LOCK(4, "%s Lock", "...",
			"<html><center>Receiver Locked</center></html>",
			"<html><center>Transmitter  Locked</center></html>",
			new Color(0, 155, 0)),
	UNLOCK(5, "%s Unlock", "...",
			"<html><center>Receiver Unlocked</center><center> Multicast assigned</center></html>",
			"<html><center>Transmitter Unlocked </center><center>Multicast assigned</center></html>",
			new Color(222, 55, 55)),
	/**
	 * Shares id 3 with DISABLED. The index is filled in declaration order, so this later constant
	 * replaces DISABLED in the map and lookupById(3) returns NOT_AVALABLE.
	 */
	NOT_AVALABLE(3, "N/A", "N/A", "",
			"", 
			new Color(168, 176, 179));
	//@formatter:on

	private Integer id;
	private String txDescription;
	private String rxDescription;
	private Color color;
	private String label;
	private String shortLabel;

	// Reverse-lookup map for getting a state from an id
	private static final Map<Integer, StreamStatus> idIndex =
			new HashMap<Integer, StreamStatus>(values().length);

	static {
		// The map is filled here rather than in the constructor because an enum's static fields
		// are not yet initialized while its constants are being constructed. A put for an id
		// already present overwrites the earlier entry.
		for (StreamStatus state : StreamStatus.values()) {
			idIndex.put(state.id, state);
		}
	}

	private StreamStatus(Integer id, String label, String shortLabel, String rxDescription, String txDescription,
			Color color) {
		this.id = id;
		this.label = label;
		setShortLabel(shortLabel);
		this.txDescription = txDescription;
		this.rxDescription = rxDescription;
		this.color = color;
	}

	/**
	 * Returns null for any id with no entry, as HashMap.get does for absent keys.
	 */
	public static StreamStatus lookupById(Integer id) {
		return idIndex.get(id);
	}

	public Integer getId() {
		return this.id;
	}

	public Color getColor() {
		return color;
	}

	public String getTxDescription() {
		return txDescription;
	}

	public String getRxDescription() {
		return rxDescription;
	}

	public String getLabel() {
		return label;
	}

	public String getShortLabel() {
		return shortLabel;
	}

	/**
	 * Enum constants are single instances, so a new short label is seen by every later caller of
	 * getShortLabel for that constant.
	 */
	public void setShortLabel(String shortLabel) {
		this.shortLabel = shortLabel;
	}

}
