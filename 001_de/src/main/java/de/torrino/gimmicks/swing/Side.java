/*
 * Tab side of a collapsible tabbed pane. It combines the Swing tab placement, a resize cursor, the
 * collapse action key, an axis and an edge. Axis operations delegate to the orientation's
 * AxisBehavior and edge operations to the side's EdgeBehavior. A panel therefore needs only its
 * pane's Side for all size and border work.
 */
package de.torrino.gimmicks.swing;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public enum Side implements AxisBehavior, EdgeBehavior
{
  /**
   * The cursor names the direction the drag edge faces: tabs on top put the edge at the panel's
   * bottom, hence south-resize.
   */
  North(JTabbedPane.TOP, "North", Cursor.S_RESIZE_CURSOR, Orientation.Vertically, "CollapsiblePane.Hide.North",
        new NorthEdge()),

  East(JTabbedPane.RIGHT, "East", Cursor.W_RESIZE_CURSOR, Orientation.Horizontally, "CollapsiblePane.Hide.East",
       new EastEdge()),

  South(JTabbedPane.BOTTOM, "South", Cursor.N_RESIZE_CURSOR, Orientation.Vertically, "CollapsiblePane.Hide.South",
        new SouthEdge()),

  West(JTabbedPane.LEFT, "West", Cursor.E_RESIZE_CURSOR, Orientation.Horizontally, "CollapsiblePane.Hide.West",
       new WestEdge());

  final int swingSide;
  final String label;
  /**
   * Used as the I18n key of each panel's collapse action.
   */
  final String hideKey;
  private final Orientation axis;
  private final EdgeBehavior edge;
  private final Cursor cursor;

  Side(final int swingSide, final String label, final int cursorShape, final Orientation axis, final String hideKey,
       final EdgeBehavior edge) {
    this.swingSide = swingSide;
    this.label = label;
    this.axis = axis;
    this.hideKey = hideKey;
    this.edge = edge;
    // Resolved once per constant from the given cursor type.
    cursor = Cursor.getPredefinedCursor(cursorShape);
  }

  public String getLabel() {
    return label;
  }
  
  public Cursor getResizeCursor() {
    return cursor;
  }

  @Override
  public Dimension resize(final Dimension currentSize, final int length) {
    return axis.axisBehavior.resize(currentSize, length);
  }

  @Override
  public int axisLength(final int width, final int height) {
    return axis.axisBehavior.axisLength(width, height);
  }

  @Override
  public void applyBorder(final JComponent c, final int distance, final Color color) {
    edge.applyBorder(c, distance, color);
  }

  @Override
  public boolean isOnEdge(final JComponent c, final Point pt, final int distance) {
    return edge.isOnEdge(c, pt, distance);
  }

  @Override
  public Dimension computeSize(final JComponent c, final Point pt, final int dist) {
    return edge.computeSize(c, pt, dist);
  }
}
