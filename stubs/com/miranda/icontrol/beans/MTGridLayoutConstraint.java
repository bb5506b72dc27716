/*
 * Stand-in for the iControl client, written from this project's calls only:
 * where a child stands on an MTGridLayout grid.
 */
package com.miranda.icontrol.beans;

public class MTGridLayoutConstraint {

	final int row;
	final int column;
	final int rowSpan;
	final int columnSpan;

	public MTGridLayoutConstraint(int row, int column, int rowSpan, int columnSpan) {
		this.row = row;
		this.column = column;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
	}
}
