/*
 * Logs timestamped messages in a read-only styled text pane below a centered bold title. The
 * constructor sets up three named styles and a Position just before the title's last newline, and
 * addMessage inserts each message at that moving position. A message equal to the previous one in
 * text and warning flag, and no more than three seconds apart, is dropped. addSubMessages appends
 * a titled section with its messages at the end of the document.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.AcReporter.Message;
import de.torrino.annotation.NotNull;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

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

/**
 * Message display.
 *
 */
public class MessageDisplay extends JTextPane {
	
	/** Messages within this time period with same text and warn state are regarded as duplicates. */
	private static final long DUPLICATE_PERIOD = 3000L;
	
	private static final Color WARNING_COLOR = new Color(128, 0, 0);    // Maroon
	
	private static final String TITLE_STYLE_NAME = "title";
	private static final String STANDARD_STYLE_NAME = "standard";
	private static final String WARNING_STYLE_NAME = "warning";
	
	/**
	 * One time format for all instances, using the application's default locale.
	 */
	private static final DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, I18n.getDefaultLocale());
	private static final long serialVersionUID = -408837039546831902L;
	
	@NotNull
	private Position insertPosition;
	private Message lastMessage;
	
	public MessageDisplay(@NotNull String title) {
		super();
		final int baseFontSize = getFont().getSize();
		final StyledDocument document = getStyledDocument();
		{
			Style defStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
			// Warnings inherit from the standard style, so they are monospaced too and only add
			// bold and the maroon color.
			Style standardStyle = document.addStyle(STANDARD_STYLE_NAME, defStyle);
			StyleConstants.setFontFamily(standardStyle, "Monospaced");
			Style warningStyle = document.addStyle(WARNING_STYLE_NAME, standardStyle);
			StyleConstants.setBold(warningStyle, true);
			StyleConstants.setForeground(warningStyle, WARNING_COLOR);
			Style titleStyle = document.addStyle(TITLE_STYLE_NAME, defStyle);
			StyleConstants.setFontFamily(titleStyle, "SansSerif");
			// Integer arithmetic, e.g. base size 12 gives 72 / 5 = 14.
			StyleConstants.setFontSize(titleStyle, baseFontSize * 6 / 5);
			StyleConstants.setBold(titleStyle, true);
			StyleConstants.setAlignment(titleStyle, StyleConstants.ALIGN_CENTER);
		}
		try {
			document.insertString(0, title + "\n\n", document.getStyle(TITLE_STYLE_NAME));
			// The position sits before the second newline; inserts at its offset push it forward,
			// so each message lands after the previous one and before that newline.
			insertPosition = document.createPosition(document.getLength() - 1);
		}
		catch (BadLocationException e) {
			// Can't happen
			throw new InternalError(e.getLocalizedMessage());
		}
		setEditable(false);
	}
	
	@SuppressWarnings("unused")
	public MessageDisplay(@NotNull String title, @NotNull Collection<Message> messages) {
		this(title);
		addMessages(messages);
	}
	
	@SuppressWarnings("WeakerAccess")
	public void addMessage(@NotNull Message message) {
		// Every message is logged, even one that the duplicate check then leaves out of the pane.
		Debug.log(message.isWarning() ? "WARNING: " + message.getText() : message.getText());
		addMessage(message, insertPosition.getOffset());
	}
	
	private static boolean sameMessage(@NotNull Message first, @NotNull Message second) {
		if (first.isWarning() != second.isWarning()) return false;
		if (!first.getText().equals(second.getText())) return false;
		return Math.abs(second.getTimestamp() - first.getTimestamp()) <= DUPLICATE_PERIOD;
	}
	
	/**
	 * Adds the given message at the given offset.
	 *
	 * @param message the message to append
	 * @param offset  the position where to add the message
	 * @see #insertPosition
	 */
	private void addMessage(@NotNull Message message, int offset) {
		// Only the directly preceding message is compared, so a repeat separated by any other
		// message is shown again.
		if (lastMessage != null && sameMessage(lastMessage, message)) return;   // Skip duplicate message
		lastMessage = message;
		final StyledDocument document = getStyledDocument();
		try {
			final long timestamp = message.getTimestamp();
			final StringBuilder sb = new StringBuilder();
			// A timestamp of 0 means no time column; otherwise time and a tab precede the text.
			if (timestamp != 0) {
				sb.append(dateFormat.format(new Date(timestamp))).append(" \t");
			}
			sb.append(message.getText()).append('\n');
			document.insertString(offset, sb.toString(),
					document.getStyle(message.isWarning() ? WARNING_STYLE_NAME : STANDARD_STYLE_NAME)
			);
		}
		catch (BadLocationException e) {
			Debug.error(e);
		}
	}
	
	public void addMessages(@NotNull Collection<Message> messages) {
		for (Message message : messages) {
			addMessage(message);
		}
	}
	
	@SuppressWarnings("unused")
	public void addSubMessages(@NotNull String title, @NotNull Collection<Message> messages) {
		final StyledDocument document = getStyledDocument();
		try {
			document.insertString(document.getLength(), title + '\n',
					document.getStyle(TITLE_STYLE_NAME));
		}
		catch (BadLocationException e) {
			Debug.error(e);
		}
		for (Message message : messages) {
			// The length is read again for each message, so messages follow the section title in
			// order at the end.
			addMessage(message, document.getLength());
		}
	}
}
