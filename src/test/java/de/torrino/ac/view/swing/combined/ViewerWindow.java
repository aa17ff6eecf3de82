package de.torrino.ac.view.swing.combined;

import de.torrino.ac.view.standard.spatial.SpatialViewState;
import de.torrino.ac.view.swing.LogPane;
import de.torrino.app.swing.MainWindow;
import de.torrino.i18n.I18n;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * The viewer's main window with one drawing loaded the way CaffViewer loads a file argument.
 */
final class ViewerWindow implements AutoCloseable {

  final MainWindow window;
  final DrawingDisplayPanel panel;

  private ViewerWindow(MainWindow window, DrawingDisplayPanel panel) {
    this.window = window;
    this.panel = panel;
  }

  /**
   * Opens a drawing from the test class path (a test resource or a tika test document), or a file
   * of the folder if the name is no absolute resource path.
   */
  static ViewerWindow open(Path dir, String resource) throws Exception {
    return open(dir, resource, true);
  }

  /**
   * Opens a drawing as {@link #open(Path, String)} does; unless sized (1000 x 750), the window
   * has the size of a first start (its packed size).
   */
  static ViewerWindow open(Path dir, String resource, boolean sized) throws Exception {
    // The copy is named after the last path segment; a name without '/' is taken as it is and
    // resolved in dir.
    final Path file = dir.resolve(resource.substring(resource.lastIndexOf('/') + 1));
    if (resource.startsWith("/")) {
      try (InputStream in = ViewerWindow.class.getResourceAsStream(resource)) {
        // A missing resource gives a null stream, and the copy then throws. REPLACE_EXISTING lets
        // several opens in one folder reuse the file name.
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    final MainWindow window = onEdt(() -> {
      // The window is built, shown and given the file on the event dispatch thread; loading goes
      // on after this returns, so the code below polls.
      final MainWindow w = new MainWindow(null, null, null);
      if (sized) {
        w.setBounds(0, 0, 1000, 750);
      } else {
        w.pack();
      }
      w.setVisible(true);
      w.loadFile(file.toString(), false);
      return w;
    });
    // This polls every 100 ms for up to 60 seconds until the panel, its spatial display and the
    // log pane exist. On timeout the last find is returned, which may be null.
    final long end = System.currentTimeMillis() + 60000;
    DrawingDisplayPanel found = null;
    while (System.currentTimeMillis() < end) {
      final DrawingDisplayPanel panel = onEdt(() -> find(window, DrawingDisplayPanel.class));
      found = panel;
      if (panel != null && onEdt(() -> panel.getSpatialDisplay() != null && find(panel.bottomTabs, LogPane.class) != null)) {
        break;
      }
      Thread.sleep(100);
    }
    // The empty round trip lets events queued during loading run before the caller continues.
    onEdt(() -> null);
    return new ViewerWindow(window, found);
  }

  SpatialViewState controller() throws Exception {
    return onEdt(() -> panel.getSpatialDisplay().getController());
  }

  /**
   * The drawing as the canvas shows it now.
   */
  BufferedImage image() throws Exception {
    return onEdt(() -> {
      // The renderer's first icon is copied into an RGB image, so pixels read the same whatever
      // the icon's own image type.
      final Image icon = panel.getSpatialDisplay().getRenderer().getIcon(0);
      final BufferedImage image = new BufferedImage(icon.getWidth(null), icon.getHeight(null), BufferedImage.TYPE_INT_RGB);
      final Graphics g = image.getGraphics();
      g.drawImage(icon, 0, 0, null);
      g.dispose();
      return image;
    });
  }

  /**
   * The canvas as it is shown on the screen, with the marks painted over the drawing.
   */
  BufferedImage screen() throws Exception {
    return onEdt(() -> {
      final Component canvas = panel.getSpatialDisplay().getRenderer().getCanvas();
      final BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
      final Graphics g = image.getGraphics();
      // Unlike image(), this paints the whole canvas component, marks included.
      canvas.paint(g);
      g.dispose();
      return image;
    });
  }

  /**
   * The bounds of the pixels of a colour, or null if there are none.
   */
  static Rectangle bounds(BufferedImage image, Color color) {
    Rectangle r = null;
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        // Only the low 24 bits are compared, so alpha is ignored. Matching is exact, so blended
        // edge pixels do not count.
        if ((image.getRGB(x, y) & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF)) {
          if (r == null) {
            r = new Rectangle(x, y, 1, 1);
          } else {
            // Rectangle.add puts the point on the right or bottom edge: pixels at x 10 and 14 give
            // x 10 and width 4, not 5. One pixel gives width 1.
            r.add(x, y);
          }
        }
      }
    }
    return r;
  }

  /**
   * Clicks the tool bar button of the action of the given class name.
   */
  void click(String actionClass) throws Exception {
    onEdt(() -> {
      // The first matching button in depth-first order is clicked; if none matches, find returns
      // null and doClick throws.
      final AbstractButton button = (AbstractButton) find(panel, c -> c instanceof AbstractButton
          && ((AbstractButton) c).getAction() != null
          && ((AbstractButton) c).getAction().getClass().getSimpleName().equals(actionClass));
      button.doClick();
      return null;
    });
  }

  /**
   * Clicks the tool bar button whose tool tip is the text of the given resource key.
   */
  void clickTip(String key) throws Exception {
    onEdt(() -> {
      // The key gets the tool tip suffix and the text is looked up, so the match depends on the
      // current locale's text.
      final String tip = I18n.getString(key + "-TTT[ACTION]");
      ((AbstractButton) find(panel, c -> c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()))).doClick();
      return null;
    });
  }

  /**
   * The number of pixels of a colour.
   */
  static int count(BufferedImage image, Color color) {
    int n = 0;
    for (int y = 0; y < image.getHeight(); y++) {
      for (int x = 0; x < image.getWidth(); x++) {
        if ((image.getRGB(x, y) & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF)) {
          n++;
        }
      }
    }
    return n;
  }

  /**
   * Sends mouse events to the canvas, as the user's mouse would.
   */
  void mouse(int id, int x, int y, int modifiers, int button) throws Exception {
    onEdt(() -> {
      final Component canvas = panel.getSpatialDisplay().getRenderer().getCanvas();
      // The event is dispatched directly, with click count 1 and the caller's modifiers and
      // button.
      canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
      return null;
    });
  }

  /**
   * Presses and releases a key on the canvas.
   */
  void key(int code) throws Exception {
    onEdt(() -> {
      final Component canvas = panel.getSpatialDisplay().getRenderer().getCanvas();
      final long when = System.currentTimeMillis();
      // Press and release share one timestamp; no KEY_TYPED event is sent.
      canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, when, 0, code, KeyEvent.CHAR_UNDEFINED));
      canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, when, 0, code, KeyEvent.CHAR_UNDEFINED));
      return null;
    });
  }

  /**
   * Turns the mouse wheel over the canvas.
   */
  void wheel(int x, int y, int rotation) throws Exception {
    onEdt(() -> {
      final Component canvas = panel.getSpatialDisplay().getRenderer().getCanvas();
      // One scroll unit per notch; the rotation's sign gives the direction.
      canvas.dispatchEvent(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, x, y, 0, false,
          MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
      return null;
    });
  }

  /**
   * Waits until the bounds of a colour in the drawing meet a condition and stay the same (animated
   * view changes take their time).
   */
  Rectangle await(Color color, Predicate<Rectangle> condition) throws Exception {
    // A bounds must meet the condition and then stay unchanged over three more 100 ms samples.
    // After 30 seconds the last bounds are returned even if they fail, so callers assert again.
    // The condition also gets null when the colour is absent, so a predicate that reads fields
    // without a null check throws.
    final long end = System.currentTimeMillis() + 30000;
    Rectangle r = bounds(image(), color);
    int unchanged = 0;
    while ((!condition.test(r) || unchanged < 3) && System.currentTimeMillis() < end) {
      Thread.sleep(100);
      final Rectangle next = bounds(image(), color);
      unchanged = Objects.equals(next, r) ? unchanged + 1 : 0;
      r = next;
    }
    return r;
  }

  /**
   * This must not run on the event dispatch thread, where invokeAndWait throws. Any Exception from
   * the task is rethrown on the caller's thread; other throwables come out of invokeAndWait
   * wrapped.
   */
  static <T> T onEdt(Callable<T> task) throws Exception {
    final AtomicReference<T> result = new AtomicReference<>();
    final AtomicReference<Exception> failure = new AtomicReference<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.set(task.call());
      } catch (Exception e) {
        failure.set(e);
      }
    });
    if (failure.get() != null) {
      throw failure.get();
    }
    return result.get();
  }

  static <T> T find(Component c, Class<T> type) {
    return type.cast(find(c, (Predicate<Component>) type::isInstance));
  }

  /**
   * Search is depth-first and checks the component itself first; the first match is returned, or
   * null.
   */
  static Component find(Component c, Predicate<Component> test) {
    if (test.test(c)) {
      return c;
    }
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        final Component found = find(child, test);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Override
  public void close() throws Exception {
    onEdt(() -> {
      // The window is disposed on the event dispatch thread.
      window.dispose();
      return null;
    });
  }
}
