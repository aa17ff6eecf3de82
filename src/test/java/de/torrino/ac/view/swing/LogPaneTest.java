/*
 * Checks that a section added to a LogPane comes, under its own name line, after the first
 * drawing's name line and messages.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.LogMessage;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

class LogPaneTest {

  @Test
  void aSectionIsAppendedWithItsMessagesAfterTheMessagesOfTheDrawing() {
    final LogPane log = new LogPane("host.dxf", List.of(new LogMessage("Reading HEADER...", false)));
    log.addSection("drawing.dxf", List.of(new LogMessage("Reading ENTITIES...", true)));
    final String text = log.getText();
    // With (?s) each .* may span lines, so only the order, the empty line between sections and the
    // final newline are fixed.
    assertTrue(text.matches("(?s)host\\.dxf\n.*Reading HEADER\\.\\.\\.\n\ndrawing\\.dxf\n.*Reading ENTITIES\\.\\.\\.\n"), text);
  }
}
