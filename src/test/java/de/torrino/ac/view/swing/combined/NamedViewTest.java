package de.torrino.ac.view.swing.combined;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class NamedViewTest {

  @Test
  void theViewsTabShowsTheNamedViewAndTheViewBoxSwitchesBackToTheModel(@TempDir Path dir) throws Exception {
    // The test opens a real window, so it is skipped where AWT has no display.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    // in the first start's window, the drawing's path is the widest name: a short one gives the pane a
    // width of its own, a long one the Layer pane's width, so the lists keep the cells they were
    // measured with while hidden
    for (String folder : new String[] {"short", "a-folder-whose-name-is-long-enough-to-give-the-views-pane-its-widest-first-width"}) {
      // Each pass copies the drawing into its own subfolder, so the drawing's path differs in
      // length. With false, the window keeps its packed first-start size.
      try (ViewerWindow viewer = ViewerWindow.open(Files.createDirectories(dir.resolve(folder)), "/de/torrino/ac/view/swing/combined/layers.dxf", false)) {
        // The whole model's blue extent is the reference for both the zoom and the return to the
        // model.
        final Rectangle model = ViewerWindow.bounds(viewer.image(), Color.BLUE);

        // the View category of the Views tab holds the drawing's named view DETAIL around the circle
        ViewerWindow.onEdt(() -> {
          final int category = viewer.panel.viewsPanel.indexOfTab("View");
          final JList<?> views = (JList<?>) ((JScrollPane) viewer.panel.viewsPanel.getComponentAt(category)).getViewport().getView();
          // Index 0 must be DETAIL, the one entry of the View category.
          views.setSelectedIndex(0);
          return null;
        });
        // The named view has to enlarge the circle to over 1.5 times its model width, e.g. from
        // 200 to more than 300 pixels.
        final Rectangle zoomed = viewer.await(Color.BLUE, r -> r.width > 1.5 * model.width);
        assertTrue(zoomed.width > 1.5 * model.width, zoomed + " after " + model);

        // the view box follows, and choosing the drawing's model in it shows the whole model again
        final JComboBox<?> box = ViewerWindow.onEdt(() -> (JComboBox<?>) ViewerWindow.find(viewer.panel,
            c -> c.getClass().getSimpleName().equals("ViewComboBox")));
        assertTrue(ViewerWindow.onEdt(() -> String.valueOf(box.getSelectedItem())).contains("DETAIL"));
        ViewerWindow.onEdt(() -> {
          for (int i = 0; i < box.getItemCount(); i++) {
            // The model entry is the one starting with the drawing's path, which lies under dir.
            // There is no break, so the last matching entry wins.
            if (String.valueOf(box.getItemAt(i)).startsWith(dir.toString())) {
              box.setSelectedIndex(i);
            }
          }
          return null;
        });
        final Rectangle back = viewer.await(Color.BLUE, r -> r.width < zoomed.width);
        // Two pixels of tolerance absorb rounding between the two fits.
        assertEquals(model.width, back.width, 2.0);

        // the opened Views tab keeps its width, and its cells are as high as the thumbnails
        final JList models = ViewerWindow.onEdt(() -> {
          // Selecting the tab shows it; its width is measured only after that.
          viewer.panel.drawingTabs.setSelectedIndex(viewer.panel.drawingTabs.indexOfComponent(viewer.panel.viewsPanel));
          return (JList) ((JScrollPane) viewer.panel.viewsPanel.getComponentAt(0)).getViewport().getView();
        });
        final int width = ViewerWindow.onEdt(() -> viewer.panel.viewsPanel.getWidth());
        // The pause gives any later relayout time to change the width before it is compared.
        Thread.sleep(5000);
        ViewerWindow.onEdt(() -> {
          assertEquals(width, viewer.panel.viewsPanel.getWidth(), folder);
          // This expects the renderer to return a JLabel with an icon for the first model.
          final JLabel cell = (JLabel) models.getCellRenderer().getListCellRendererComponent(models, models.getModel().getElementAt(0), 0, false, false);
          assertTrue(models.getCellBounds(0, 0).height >= cell.getIcon().getIconHeight(), folder + ": " + models.getCellBounds(0, 0));
          return null;
        });
      }
    }
  }

  @Test
  void aLayoutViewportShowsTheModelAtItsViewHeight(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
    // Layout1's 180 x 100 viewport has no id, as in a DWG, and shows 130 model units in its height:
    // the blue model line of 100 is 100 / 130 as long as the green paper line of 100
    try (ViewerWindow viewer = ViewerWindow.open(dir, "/de/torrino/ac/view/swing/combined/viewport.dxf")) {
      ViewerWindow.onEdt(() -> {
        final JComboBox<?> box = (JComboBox<?>) ViewerWindow.find(viewer.panel,
            c -> c.getClass().getSimpleName().equals("ViewComboBox"));
        for (int i = 0; i < box.getItemCount(); i++) {
          // The first layout is found by its name prefix; if several entries match, the last one
          // is selected.
          if (String.valueOf(box.getItemAt(i)).startsWith("Layout1")) {
            box.setSelectedIndex(i);
          }
        }
        return null;
      });
      // The green paper line marks the layout as drawn; the blue bounds come from the next image.
      final Rectangle paper = viewer.await(Color.GREEN, r -> r != null);
      final Rectangle model = ViewerWindow.bounds(viewer.image(), Color.BLUE);
      assertNotNull(model, "no model in the viewport");
      // 100 / 130 is about 0.769; the 0.02 tolerance accepts ratios from about 0.749 to 0.789.
      assertEquals(100 / 130.0, model.width / (double) paper.width, 0.02);
    }
  }
}
