package de.torrino.ac.view.swing;

import de.torrino.ac.AcReporter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.i18n.swing.RJPanel;
import de.torrino.util.debug.Debug;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Eine Statusbar.
 */
public class StatusBarSwing extends RJPanel implements AcReporter {
    /**
     * Width in pixels of the strut placed beside each extra widget.
     */
    private static final int EXTRA_WIDGETS_SPACER = 4;

    /**
     * Card names for the message panel: status text normally, help text while help is shown.
     */
    private static final String STATIC_MESSAGE = "STATIC";
    private static final String TEMPORARY_MESSAGE = "TEMP";

    /**
     * Progress bar resolution; a fraction of 0.5 becomes a value of 500.
     */
    private static final int MAX_PROGRESS = 1000;

    private static final Color STANDARD_MESSAGE_COLOR;

    private static final Color WARNING_MESSAGE_COLOR;

    static {
        I18n.addAppResourceBase("de.torrino.ac.view.swing.SwingBasicResourceBundle");
        STANDARD_MESSAGE_COLOR = UIManager.getDefaults().getColor("Label.foreground");
        WARNING_MESSAGE_COLOR = new Color(128,0,0);
    }

    private static final long serialVersionUID = 5775738320648982139L;

    @NotNull
    private Color standardMessageColor = STANDARD_MESSAGE_COLOR;

    @NotNull
    private Color warningMessageColor = WARNING_MESSAGE_COLOR;

    private final JLabel statusMsg;

    private final JLabel tempMsg;

    private final JPanel msgPanel;

    private final CardLayout msgLayout;

    private MemoryUsageDisplay memoryDisplay;

    private final JProgressBar progress;

    /**
     * Replaced, not emptied, by clearMessages, so a collector obtained earlier keeps the old
     * messages.
     */
    private MessageCollector messageCollector = new MessageCollector();

    @NotNull
    private final String version;

    @Nullable
    private final String mailto;

    private final Box extraWidgets;

    /**
     * Version und mailto werden als Standardtext der Statuszeile angezeigt,
     * wenn keine Meldung vorliegt.
     *
     * @param version version string
     * @param mailto mail address or <code>null</code>
     */
    public StatusBarSwing(@Nullable String version, @Nullable String mailto) {
        this(version, mailto, true);
    }

    /**
     *
     * @param version version string
     * @param mailto mail address or <code>null</code>
     * @param withMemoryDisplay <code>true</code>, if this status bar should contain a {@link MemoryUsageDisplay}
     * @see #StatusBarSwing(String, String)
     */
    public StatusBarSwing(@Nullable String version, @Nullable String mailto, boolean withMemoryDisplay) {
        this(version, mailto, null, withMemoryDisplay);
    }

    /**
     *
     * @param version version string
     * @param mailto mail address or <code>null</code>
     * @param memoryDisplayParent Parent for the memory display, optional
     * @see #StatusBarSwing(String, String)
     */
    public StatusBarSwing(@Nullable String version, @Nullable String mailto, @Nullable JComponent memoryDisplayParent) {
        this(version, mailto, memoryDisplayParent, memoryDisplayParent != null);
    }

    /**
     *
     * @param version version string
     * @param mailto mail address or <code>null</code>
     * @param memoryDisplayParent Parent for the memory display, optional
     * @param withMemoryDisplay <code>true</code>, if this status bar should contain a {@link MemoryUsageDisplay}
     * @see #StatusBarSwing(String, String)
     */
    private StatusBarSwing(@Nullable String version, @Nullable String mailto, @Nullable JComponent memoryDisplayParent, boolean withMemoryDisplay) {
        // Null becomes an empty string so the default text never shows "null".
        this.version = version != null ? version : "";
        this.mailto = mailto;

        msgPanel = new JPanel(msgLayout = new CardLayout());
        msgPanel.setBorder(BorderFactory.createEtchedBorder());
        statusMsg = new JLabel();
        tempMsg = new JLabel();
        msgPanel.add(statusMsg ,STATIC_MESSAGE );
        msgPanel.add(tempMsg ,TEMPORARY_MESSAGE );
        msgLayout.show(msgPanel, STATIC_MESSAGE);

        progress = new JProgressBar(0, MAX_PROGRESS);
        progress.setBorder(BorderFactory.createEtchedBorder());
        progress.setStringPainted(true);
        progress.setString(" ");

        Box rightSection = Box.createHorizontalBox();
        extraWidgets = Box.createHorizontalBox();

        setLayout(new BorderLayout());
        add("Center", msgPanel);
        add("East", rightSection);
        rightSection.add(extraWidgets);
        if (withMemoryDisplay) {
            memoryDisplay = new MemoryUsageDisplay(memoryDisplayParent);
            JPanel p = new JPanel(new BorderLayout());
            p.add(memoryDisplay, BorderLayout.CENTER);
            p.setBorder(BorderFactory.createEtchedBorder());
            rightSection.add(p);
        }
        rightSection.add(progress);
    }

    /**
     * Logs, optionally collects, and displays a message; null or empty non-warning messages show
     * the default text instead.
     */
    private String showStatus(@Nullable String message, boolean warning, boolean saveForNotification) {
        if (message != null) {
            if (warning) {
                Debug.warn(message);
            } else {
                Debug.message(message);
            }
        }
        if (saveForNotification && message != null) {
            messageCollector.collectMessage(message, warning);
        }
        // Colour is set on the calling thread while the text is set on the event thread.
        statusMsg.setForeground(warning ? warningMessageColor : standardMessageColor);
        // A leading space keeps the text off the border; a warning is always shown as given, even
        // if empty.
        String realMessage = warning || (message != null && !message.isEmpty()) ? " " + message : " " + getDefaultString();
        invokeInEventDispatchThread(() -> statusMsg.setText(realMessage));
        return message;
    }

    @NotNull
    protected String getDefaultString() {
        // For example version "1.2" with a mail address gives "1.2  (address)", two spaces before
        // the bracket.
        return version + (mailto != null ? "  (" + mailto + ")" : "");
    }

    /**
     * Returns the color for standard status messages.
     *
     * @return color
     */
    @NotNull
    public Color getStandardMessageColor() {
        return standardMessageColor;
    }

    /**
     * Sets the color for standard status messages.
     *
     * @param standardMessageColor color
     */
    public void setStandardMessageColor(@NotNull Color standardMessageColor) {
        this.standardMessageColor = standardMessageColor;
    }

    /**
     * Returns the color for warning status messages.
     *
     * @return color
     */
    @NotNull
    public Color getWarningMessageColor() {
        return warningMessageColor;
    }

    @Nullable
    public MemoryUsageDisplay getMemoryDisplay() {
        return memoryDisplay;
    }

    /**
     * Sets the color for warning status messages.
     *
     * @param warningMessageColor color
     */
    public void setWarningMessageColor(@NotNull Color warningMessageColor) {
        this.warningMessageColor = warningMessageColor;
    }

    /**
     * Löscht alle alten Meldungen.
     */
    public synchronized void clearMessages() {
        // Synchronized swap, while getters read the field unsynchronized.
        messageCollector = new MessageCollector();
    }

    /**
     * Returns all messages collected by this status bar.
     *
     * @return list with messages
     */
    public List<Message> getMessageLog() {
        return messageCollector.getMessages();
    }

    @Override
    public String showStatus(@Nullable String message) {
        return showStatus(message, false, true);
    }

    /**
     * Zeigt eine Meldung in der Statuszeile an.
     *
     * @param messageKey Key f&uuml;r Meldung
     * @return die angezeigte Meldung
     */
    @Override
    public String showStatusRes(@NotNull String messageKey) {
        return showStatus(I18n.getString(messageKey, getLocale()));
    }

    /**
     * Zeigt eine Meldung in der Statuszeile an.
     *
     * @param messageKey Key f&uuml;r Meldung
     * @param params Nachrichtenparameter
     * @return die angezeigte Meldung
     */
    @Override
    public String showStatusRes(@NotNull String messageKey, Object... params) {
        return showStatus(I18n.format(getLocale(), messageKey, params));
    }

    /**
     * Zeigt eine Warnung in der Statuszeile an.
     *
     * @param message Warnung
     * @return Warnung
     * @see #showStatus(String)
     */
    @Override
    public String showWarning(@Nullable String message) {
        // Warning text is prefixed with the localized warning heading; a null message appears as
        // "null" after it.
        return showStatus(I18n.getString("headWarning", getLocale()) + message, true, true);
    }

    /**
     * Zeigt eine Warnung in der Statuszeile an.
     *
     * @param warningKey Key f&uuml;r Warnung
     * @return die angezeigte Warnung
     * @see #showWarning(String)
     */
    @Override
    public String showWarningRes(@NotNull String warningKey) {
        return showWarning(I18n.getString(warningKey, getLocale()));
    }

    /**
     * Zeigt eine Warnung in der Statuszeile an.
     *
     * @param warningKey Key f&uuml;r Warnung
     * @param params Nachrichtenparameter
     * @return die angezeigte Warnung
     * @see #showWarning(String)
     */
    @Override
    public String showWarningRes(@NotNull String warningKey, Object... params) {
        return showWarning(I18n.format(getLocale(), warningKey, params));
    }

    @Override
    public void finishedReading() {
        // nothing to do
    }

    @Override
    public void finished() {
        // nothing to do
    }

    @Override
    public void errorOccurred(@NotNull Throwable t) {
        // nothing to do
    }

    /**
     * Sub-reporters report nothing to this status bar.
     */
    @Override
    @NotNull
    public AcReporter getSubReporter(@NotNull String name) {
        return new NullAcReporter();
    }

    /**
     * Shows an empty help text.
     */
    public void hideHelp() {
        showHelp(null);
    }

    /**
     * Shows a help text.
     *
     * @param helptext text to show, or <code>null</code> to hide the help text and show the status message
     * @return displayed text
     */
    public String showHelp(String helptext) {
        // Null switches back to the status card; help text always replaces the status message
        // while shown.
        if (helptext == null) {
            tempMsg.setText("");
            msgLayout.show(msgPanel, STATIC_MESSAGE);
        } else {
            tempMsg.setText(helptext);
            msgLayout.show(msgPanel, TEMPORARY_MESSAGE);
        }
        return helptext;
    }

    /**
     * Shows a help text from resources.
     *
     * @param helpkey help key to show
     */
    public void showHelpRes(String helpkey) {
        showHelp(I18n.getString(helpkey, getLocale()));
    }

    /**
     * Shows a help text from resources.
     *
     * @param helpkey help key to show
     * @param params ressource parameters
     */
    public void showHelpRes(String helpkey, Object... params) {
        showHelp(I18n.format(getLocale(), helpkey, params));
    }

    /**
     * Versetzt die Fortschrittsanzeige in einen unbestimmten (indeterminate) Zustand.
     * Mit einem Aufruf von <code>showProgress(double)</code> kann dieser Zustand wieder
     * geandert werden.
     */
    @Override
    public void showProgress() {
        // Indeterminate mode hides the percentage text by showing a single space.
        if (progress != null) {
            invokeInEventDispatchThread(() -> {
                progress.setString(" ");
                progress.setIndeterminate(true);
                progress.setValue(1);
            });
        }
    }

    /**
     * Zeigt einen gewissen Fortschritt in Prozent an. Der Wert sollte
     * zwischen 0 und 1 liegen.
     *
     * @param value Fortschritt zwischen 0 und 1
     */
    @Override
    public void showProgress(final double value) {
        if (progress != null) {
            invokeInEventDispatchThread(() -> {
                progress.setIndeterminate(false);
                // Value is clamped by the bar model to 0..1000, so inputs outside 0..1 show as
                // empty or full.
                progress.setValue((int) Math.round(MAX_PROGRESS * value));
                // Zero progress shows a blank instead of "0%".
                if (progress.getPercentComplete() > 0) {
                    progress.setString(Integer.toString((int) Math.round(100 * progress.getPercentComplete())) + "%");
                } else {
                    progress.setString(" ");
                }
            });
        }
    }

    /**
     * Setzt die Farbe des Fortschrittbalkens.
     *
     * @param color neue Farbe
     */
    @SuppressWarnings("Convert2Lambda")
    public void setProgressColor(final Color color) {
        invokeInEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                progress.setForeground(color);
            }
        });
    }

    /**
     * Returns the number of warnings.
     *
     * @return no of warnings
     */
    public int getNumberOfWarnings() {
        return messageCollector.getNrWarnings();
    }

    /**
     * Liefert den {@link MessageCollector}.
     *
     * @return Eine Nachrichtensammlung
     */
    public MessageCollector getMessageCollector() {
        return messageCollector;
    }

    /**
     * Runs at once on the event thread so updates stay ordered there; elsewhere queues the work
     * for later.
     */
    private static void invokeInEventDispatchThread(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            //noinspection Convert2MethodRef
            SwingUtilities.invokeLater(() -> runnable.run());
        }
    }

    /**
     * Adds another widget to the statusbar.
     * @see #removeExtraWidget(JComponent)
     */
    public void addExtraWidget(JComponent component, boolean left) {
        // Left widgets are inserted at the front, so later ones appear further left, each followed
        // by a strut.
        if (left) {
            extraWidgets.add(Box.createHorizontalStrut(EXTRA_WIDGETS_SPACER), 0);
            extraWidgets.add(component, 0);
        } else {
            extraWidgets.add(component);
            extraWidgets.add(Box.createHorizontalStrut(EXTRA_WIDGETS_SPACER));
        }
    }

    /**
     * Removes an extra widget, added with {@link #addExtraWidget}.
     * @param component widget.
     */
    public void removeExtraWidget(JComponent component) {
        // Only the widget is removed; its spacing strut stays in place.
        extraWidgets.remove(component);
    }
}
