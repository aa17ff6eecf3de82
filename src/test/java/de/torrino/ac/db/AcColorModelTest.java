/*
 * Opens the color sampling window through AcColorModel.main and checks that a showing frame is
 * titled DXF Color Sampling. The test is skipped where no display exists.
 */
package de.torrino.ac.db;

import org.junit.jupiter.api.Test;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class AcColorModelTest {

  @Test
  void mainShowsTheColorSamplingWindow() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (e.g. Xvfb)");
    AcColorModel.main(new String[0]);
    final List<String> titles = new ArrayList<>();
    // Frames are read and disposed on the event dispatch thread, and invokeAndWait blocks until
    // that is done, so titles is filled before the assertion.
    SwingUtilities.invokeAndWait(() -> {
      for (Frame frame : Frame.getFrames()) {
        if (frame.isShowing()) {
          titles.add(frame.getTitle());
          frame.dispose();
        }
      }
    });
    assertTrue(titles.contains("DXF Color Sampling"), titles.toString());
  }
}
