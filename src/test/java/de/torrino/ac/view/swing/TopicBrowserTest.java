/*
 * Tests TopicBrowser in two ways: its main method must open a showing frame titled LAYER, and a
 * browser built on the known topics must switch topic only on an activated link, telling its
 * listeners once per real change.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.db.CaffDictResourceBundle;
import de.torrino.i18n.I18n;
import org.junit.jupiter.api.Test;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class TopicBrowserTest {

  static {
    // Runs once when the class loads, so the bundle base is registered before either test builds a
    // browser.
    I18n.addAppResourceBase("de.torrino.ac.db.CaffDictResourceBundle");
  }

  private static JEditorPane editorOf(TopicBrowser browser) {
    // Relies on the browser's first child being a scroll pane whose view is the editor; another
    // layout makes the casts fail.
    return (JEditorPane) ((JScrollPane) browser.getComponent(0)).getViewport().getView();
  }

  @Test
  void mainShowsTheLayerTopicInAWindow() throws Exception {
    // Without a display the test is skipped rather than failed.
    assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (e.g. Xvfb)");
    TopicBrowser.main(new String[0]);
    final List<String> titles = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      for (Frame frame : Frame.getFrames()) {
        if (frame.isShowing()) {
          titles.add(frame.getTitle());
          // Disposing each showing frame keeps the opened window from outliving the test.
          frame.dispose();
        }
      }
    });
    assertTrue(titles.contains("LAYER"), titles.toString());
  }

  @Test
  void followingALinkChangesTheTopicAndTellsTheListeners() {
    final TopicBrowser browser = new TopicBrowser(CaffDictResourceBundle.getKnownTopics(),
        CaffDictResourceBundle.HTMLIZER, "LAYER");
    final List<String> seen = new ArrayList<>();
    browser.addTopicListener(seen::add);
    final JEditorPane editor = editorOf(browser);
    assertTrue(editor.getText().contains("href=\"#TABLES\""), editor.getText());

    // The event carries only the description "#TABLES" and no URL, and the browser must turn that
    // into the topic TABLES.
    editor.fireHyperlinkUpdate(new HyperlinkEvent(editor, HyperlinkEvent.EventType.ACTIVATED, null, "#TABLES"));
    assertEquals("TABLES", browser.getTopic());
    // only hovering does not switch
    editor.fireHyperlinkUpdate(new HyperlinkEvent(editor, HyperlinkEvent.EventType.ENTERED, null, "#LAYER"));
    // setting the current topic again is no change
    browser.setTopic("TABLES");
    // Exactly one entry: the hover and the repeated setTopic add none.
    assertEquals(List.of("TABLES"), seen);
    assertEquals("TABLES", browser.getTopic());
  }
}
