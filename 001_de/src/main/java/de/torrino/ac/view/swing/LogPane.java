/*
 * Read-only styled pane that shows log messages beneath a centred title. addMessage, addMessages
 * and the second constructor insert at a tracked position right after the title, while addSection
 * appends a heading and its messages at the document end. All of these paths go through
 * insertMessage, which drops repeats that arrive within three seconds and adds a time prefix.
 */
package de.torrino.ac.view.swing;

import de.torrino.util.debug.Debug;
import de.torrino.autocad.LogMessage;
import de.torrino.i18n.I18n;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class LogPane extends JTextPane {
  private static final Color warningColor = new Color(0x80, 0, 0);
  private static final DateFormat timeFormat = DateFormat.getTimeInstance(
     DateFormat.MEDIUM, I18n.getDefaultLocale());
  /**
   * Sits on the second title newline; messages are inserted at its current offset, which the
   * document shifts as text lands before it.
   */
  private Position endPosition;
  /**
   * Holds the last message actually inserted, not the last one received, since duplicates never
   * replace it.
   */
  private LogMessage lastMessage;

  public LogPane(String title) {
    int baseSize = getFont().getSize();
    StyledDocument doc = getStyledDocument();
    Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    Style s = doc.addStyle("standard", defaultStyle);
    StyleConstants.setFontFamily(s, "Monospaced");
    s = doc.addStyle("warning", s);
    StyleConstants.setBold(s, true);
    StyleConstants.setForeground(s, warningColor);
    s = doc.addStyle("title", defaultStyle);
    StyleConstants.setFontFamily(s, "SansSerif");
    // Integer maths: a 12-point base gives 72 / 5 = 14 points.
    StyleConstants.setFontSize(s, baseSize * 6 / 5);
    StyleConstants.setBold(s, true);
    StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
    try {
      doc.insertString(0, title + "\n\n", s);
      endPosition = doc.createPosition(doc.getLength() - 1);
    } catch (BadLocationException e) {
      throw new InternalError(e.getLocalizedMessage());
    }
    setEditable(false);
  }

  /**
   * The messages of a finished load, which went to the debug output while loading: like those of
   * a section, they skip it.
   */
  public LogPane(String title, Collection<LogMessage> messages) {
    this(title);
    for (LogMessage m : messages) {
      insertMessage(m, endPosition.getOffset());
    }
  }

  public void addMessage(LogMessage msg) {
    // Logged before the duplicate check, so dropped repeats still reach the debug output.
    Debug.message(msg.isWarning() ? "WARNING: " + msg.getMessage() : msg.getMessage());
    insertMessage(msg, endPosition.getOffset());

  }

  /**
   * Example: with the same text and kind, messages at 10000 and 12500 ms differ by 2500, so the
   * second is dropped. Repeats every 2000 ms are shown at 0, 4000 and 8000.
   */
  private static boolean isDuplicate(LogMessage last, LogMessage msg) {
    return last.isWarning() == msg.isWarning()
            && last.getMessage().equals(msg.getMessage())
            && 3000 >= Math.abs(msg.getTimestamp() - last.getTimestamp());
  }

  private void insertMessage(LogMessage msg, int offset) {
    LogMessage lm = lastMessage;
    if (lm != null && isDuplicate(lm, msg)) {
      return; // Filter out too recent and similar messages
    }

    lastMessage = msg;
    StyledDocument doc = getStyledDocument();
    try {
      long t = msg.getTimestamp();
      StringBuilder b = new StringBuilder();
      // A zero timestamp gets no time prefix.
      if (t != 0) {
        b.append(timeFormat.format(new Date(t))).append(" \t");
      }
      b.append(msg.getMessage()).append('\n');
      doc.insertString(offset, b.toString(), doc.getStyle(msg.isWarning() ? "warning" : "standard"));
    } catch (BadLocationException e) {
      Debug.error(e);
    }
  }

  public void addMessages(Collection<LogMessage> messages) {
    for (LogMessage m : messages) {
      addMessage(m);
    }
  }

  public void addSection(String sectionTitle, Collection<LogMessage> messages) {

    StyledDocument doc = getStyledDocument();
    try {
      // Appended at the end of the document, so later addMessage calls still land above every
      // section.
      doc.insertString(doc.getLength(), sectionTitle + '\n', doc.getStyle("title"));
    } catch (BadLocationException e) {
      Debug.error(e);
    }
    for (LogMessage m : messages) {
      insertMessage(m, doc.getLength());
    }
  }
}
