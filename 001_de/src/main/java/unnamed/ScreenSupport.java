/*
 * Holds a flag computed once from the os.name system property and a screen resolution lookup that
 * yields 96 when headless.
 */
package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public abstract class ScreenSupport {
  /**
   * Tells whether we are running on Mac.
   */
  public static boolean isMacOs = System.getProperty("os.name").equals("Mac OS X");

  public static int getScreenResolution2() {
    if (GraphicsEnvironment.isHeadless()) return 96;
    return Toolkit.getDefaultToolkit().getScreenResolution();
  }

}
