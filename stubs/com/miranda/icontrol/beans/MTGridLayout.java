/*
 * Stand-in for the iControl client, written from this project's calls only:
 * places each child on a rows x columns grid by its MTGridLayoutConstraint, scaled to the container's size.
 */
package com.miranda.icontrol.beans;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class MTGridLayout implements LayoutManager2 {

	private final int rows;
	private final int columns;
	private final Map<Component, MTGridLayoutConstraint> constraints = new HashMap<>();

	public MTGridLayout(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}

	@Override
	public void addLayoutComponent(Component component, Object constraint) {
		constraints.put(component, (MTGridLayoutConstraint) constraint);
	}

	@Override
	public void addLayoutComponent(String name, Component component) {
	}

	@Override
	public void removeLayoutComponent(Component component) {
		constraints.remove(component);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		double cellWidth = (parent.getWidth() - insets.left - insets.right) / (double) columns;
		double cellHeight = (parent.getHeight() - insets.top - insets.bottom) / (double) rows;
		for (Component component : parent.getComponents()) {
			MTGridLayoutConstraint constraint = constraints.get(component);
			if (constraint != null) {
				int left = (int) Math.round(constraint.column * cellWidth);
				int top = (int) Math.round(constraint.row * cellHeight);
				int right = (int) Math.round((constraint.column + constraint.columnSpan) * cellWidth);
				int bottom = (int) Math.round((constraint.row + constraint.rowSpan) * cellHeight);
				component.setBounds(insets.left + left, insets.top + top, right - left, bottom - top);
			}
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, Component::getPreferredSize);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, Component::getMinimumSize);
	}

	@Override
	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/** The smallest grid on which every child gets the size asked of it. */
	private Dimension layoutSize(Container parent, Function<Component, Dimension> childSize) {
		double cellWidth = 0;
		double cellHeight = 0;
		for (Component component : parent.getComponents()) {
			MTGridLayoutConstraint constraint = constraints.get(component);
			if (constraint != null) {
				Dimension size = childSize.apply(component);
				cellWidth = Math.max(cellWidth, size.width / (double) constraint.columnSpan);
				cellHeight = Math.max(cellHeight, size.height / (double) constraint.rowSpan);
			}
		}
		Insets insets = parent.getInsets();
		return new Dimension((int) Math.ceil(cellWidth * columns) + insets.left + insets.right,
				(int) Math.ceil(cellHeight * rows) + insets.top + insets.bottom);
	}

	@Override
	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container parent) {
	}
}
