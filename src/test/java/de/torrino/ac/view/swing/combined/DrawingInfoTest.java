/*
 * Walks one opened drawing through the viewer's information views: the cursor position label, the
 * memory indicator, the text search and its mark, the Entity Types tab marking the circle, picking
 * the circle, the structure tree's context-menu search and the statistics table. It then checks
 * that a DWG's entity types include MULTILEADER. What is drawn is judged by counting or bounding
 * the pixels of one colour, and Swing state is read and changed through ViewerWindow.onEdt. Tables
 * are flattened into "| a | b |" text by cells and tree rows into lines by rows, so plain contains
 * checks can test them.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.ac.view.swing.MemoryIndicator;
import de.torrino.ac.view.swing.TextSearchBar;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class DrawingInfoTest {

  @Test
  void cursorPositionTextSearchPickStructureTypesStatisticsAndMemoryAreShown(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/layers.dxf")) {
      // the blue circle: centre (50, 25), radius 20
      final Rectangle circle = ViewerWindow.bounds(viewer.image(), Color.BLUE);
      final int left = circle.x;
      // The leftmost pixel of the circle at half its height is the drawing point (50 - 20, 25) =
      // (30, 25).
      final int middle = circle.y + circle.height / 2;
      viewer.mouse(MouseEvent.MOUSE_MOVED, left, middle, 0, MouseEvent.NOBUTTON);
      final String position = ViewerWindow.onEdt(() -> ((JLabel) ViewerWindow.find(viewer.window,
          c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith("x="))).getText());
      // x=30.0000 / y=25.0000 within a pixel or so
      final String[] xy = position.replaceAll("[^0-9.-]+", " ").trim().split(" ");
      assertEquals(30, Double.parseDouble(xy[0]), 0.5, position);
      assertEquals(25, Double.parseDouble(xy[1]), 0.5, position);
      // The indicator's text must have something on both sides of a slash.
      assertTrue(ViewerWindow.onEdt(() -> ViewerWindow.find(viewer.window, MemoryIndicator.class).getText()).matches(".+/.+"));

      // the text "Hello" (height 5) is found once and marked where it stands, not larger
      final TextSearchBar search = ViewerWindow.onEdt(() -> {
        final AbstractButton button = (AbstractButton) ViewerWindow.find(viewer.panel,
            c -> c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof TextSearchBar);
        // The search field is taken to be the component placed just before the button in their
        // container.
        final JTextField field = (JTextField) button.getParent().getComponent(button.getParent().getComponentZOrder(button) - 1);
        field.setText("Hello");
        // Fires the field's action listeners as Enter would, which starts the search.
        field.postActionEvent();
        return (TextSearchBar) button.getAction();
      });
      assertEquals(1, ViewerWindow.onEdt(search::getMatchCount));
      Rectangle mark = null;
      // Polls every 100 ms for up to 30 seconds until a magenta mark appears on the screen.
      for (long end = System.currentTimeMillis() + 30000; mark == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
        mark = ViewerWindow.bounds(viewer.screen(), Color.MAGENTA);
      }
      // Less than half the circle's width and height means the mark hugs the 5 unit high text.
      assertTrue(mark != null && mark.width < circle.width / 2 && mark.height < circle.height / 2, "marked: " + mark + ", circle " + circle);

      // the Entity Types tab marks the circle in the drawing
      final int blue = ViewerWindow.count(viewer.screen(), Color.BLUE);
      ViewerWindow.onEdt(() -> {
        viewer.panel.drawingTabs.setSelectedIndex(viewer.panel.entityTypeTabIndex);
        ViewerWindow.find(viewer.panel.entityTypePanel, javax.swing.JList.class).setSelectedIndex(0);
        return null;
      });
      // Waits until fewer than half the blue pixels remain, the circle being repainted as marked.
      for (long end = System.currentTimeMillis() + 30000; ViewerWindow.count(viewer.screen(), Color.BLUE) > blue / 2
          && System.currentTimeMillis() < end; Thread.sleep(100)) {
        // the mark is painted with the next repaint
      }
      assertTrue(ViewerWindow.count(viewer.screen(), Color.BLUE) < blue / 2, "circle not marked");

      // pick the circle: its properties are listed
      // (the canvas has changed its size with the tab)
      ViewerWindow.onEdt(() -> {
        // Clearing the selection removes the mark, so the circle is blue again and its new bounds
        // can be found.
        ViewerWindow.find(viewer.panel.entityTypePanel, javax.swing.JList.class).clearSelection();
        return null;
      });
      final Rectangle now = viewer.await(Color.BLUE, r -> r != null);
      viewer.clickTip("pickState");
      // Presses and releases at the circle's leftmost point at half height, which lies on the
      // curve.
      viewer.mouse(MouseEvent.MOUSE_PRESSED, now.x, now.y + now.height / 2, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
      viewer.mouse(MouseEvent.MOUSE_RELEASED, now.x, now.y + now.height / 2, InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
      String picked = "";
      for (long end = System.currentTimeMillis() + 30000; !picked.contains("CIRCLE") && System.currentTimeMillis() < end; Thread.sleep(100)) {
        picked = ViewerWindow.onEdt(() -> cells(viewer.panel.pickPanel));
      }
      assertTrue(picked.contains("CIRCLE"), "no pick result: " + picked);
      // The pick tree must show a row whose text contains CIRCLE@.
      assertTrue(ViewerWindow.onEdt(() -> rows(ViewerWindow.find(viewer.panel.pickPanel, JTree.class))).contains("CIRCLE@"));

      // the structure tree finds the next LINE from its context menu
      ViewerWindow.onEdt(() -> {
        viewer.panel.drawingTabs.setSelectedIndex(viewer.panel.dxfTreeTabIndex);
        final JTree tree = ViewerWindow.find(viewer.panel.dxfTreePanel, JTree.class);
        // Press and release both flag a popup trigger, so the menu opens whichever of the two
        // events the look and feel reacts to.
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
        JPopupMenu popup = null;
        for (Window w : Window.getWindows()) {
          // The first showing popup found in any window is kept; later windows do not replace it.
          popup = popup != null ? popup : (JPopupMenu) ViewerWindow.find(w, c -> c instanceof JPopupMenu && c.isShowing());
        }
        for (Component c : popup.getComponents()) {
          if (c instanceof JMenu) {
            for (Component item : ((JMenu) c).getMenuComponents()) {
              // Each submenu entry is cast to JMenuItem, and only the one labelled LINE is
              // clicked.
              if ("LINE".equals(((JMenuItem) item).getText())) {
                ((JMenuItem) item).doClick();
              }
            }
          }
        }
        // Hides the menu so it does not stay open over the later steps.
        popup.setVisible(false);
        return null;
      });
      assertTrue(ViewerWindow.onEdt(() -> cells(viewer.panel.dxfTreePanel)).contains("| LINE |"), "no LINE found");

      ViewerWindow.onEdt(() -> {
        viewer.panel.bottomTabs.setSelectedIndex(viewer.panel.bottomTabs.indexOfTab("Statistics"));
        return null;
      });
      final String statistics = ViewerWindow.onEdt(() -> cells(viewer.panel.bottomTabs));
      // The layers drawing holds one CIRCLE and two LINE entities.
      assertTrue(statistics.contains("| CIRCLE | 1 |") && statistics.contains("| LINE | 2 |"), statistics);
    }
    // the Entity Types tab lists the multileaders of the architectural drawing too
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/test-documents/architectural_-_annotation_scaling_and_multileaders.dwg")) {
      final String types = ViewerWindow.onEdt(() -> ViewerWindow.find(viewer.panel.entityTypePanel, JList.class).getModel().toString());
      assertTrue(types.contains("MULTILEADER"), types);
    }
  }

  /**
   * The cells of all tables in a component, row by row ("| a | b |").
   */
  private static String cells(Component c) {
    final StringBuilder text = new StringBuilder();
    if (c instanceof JTable) {
      final JTable table = (JTable) c;
      for (int row = 0; row < table.getRowCount(); row++) {
        for (int column = 0; column < table.getColumnCount(); column++) {
          // A row with the values CIRCLE and 1 becomes "| CIRCLE | 1 |" followed by a newline.
          text.append("| ").append(table.getValueAt(row, column)).append(' ');
        }
        text.append("|\n");
      }
    }
    // The recursion descends into every container, tables included, so tables nested at any depth
    // are collected in component order.
    if (c instanceof java.awt.Container) {
      for (Component child : ((java.awt.Container) c).getComponents()) {
        text.append(cells(child));
      }
    }
    return text.toString();
  }

  /**
   * Only the rows currently shown count, so nodes under collapsed parents are left out; each row
   * is its last node's toString.
   */
  private static String rows(JTree tree) {
    final StringBuilder text = new StringBuilder();
    for (int row = 0; row < tree.getRowCount(); row++) {
      text.append(tree.getPathForRow(row).getLastPathComponent()).append('\n');
    }
    return text.toString();
  }
}
