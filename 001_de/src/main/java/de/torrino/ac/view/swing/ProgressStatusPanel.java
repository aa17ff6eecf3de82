package de.torrino.ac.view.swing;

import de.torrino.autocad.LocalizedMessages;
import de.torrino.autocad.MessageLog;
import de.torrino.autocad.Messages;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import unnamed.LayoutPanel;

/**
 * A simple status panel for displaying status messages, progress bar and a detail panel.
 */
public class ProgressStatusPanel extends LayoutPanel implements Messages
{
	static
	{
		// The bundle is registered at class load, before any instance asks I18n for its strings.
		I18n.addResourceBundle("de.torrino.ac.view.swing.SwingBasicResourceBundle");
	}

    /**
     * Default label colour
     */
    private static final Color LABEL_FOREGROUND = UIManager.getDefaults().getColor("Label.foreground");

    /**
     * Construct a new ProgressStatusPanel with detail panel.
     * @param titleText Custom title text (may be {@code null})
     * @param subtitleText Custom subtitle text (may be {@code null})
     */
    public ProgressStatusPanel(String titleText, String subtitleText)
    {
        // The detail panel is shown here, but its MemoryIndicator gets a null size component.
        this(titleText, subtitleText, true);
    } // ProgressStatusPanel (String)


    /**
     * Construct a new ProgressStatusPanel.
     * @param titleText Custom title text (may be {@code null})
     * @param subtitleText Custom subtitle text (may be {@code null})
     * @param showDetail Show the detail panel
     */
    public ProgressStatusPanel(String titleText, String subtitleText, boolean showDetail)
    {
        this(titleText, subtitleText, null, showDetail);
    } // ProgressStatusPanel (String, boolean)

    /**
     * Constructs a ProgressStatusPanel.
     * The detail panel is only shown if {@code sizeComponent} is not {@code null}.
     * @param titleText Custom title text
     * @param subtitleText Custom subtitle text
     * @param sizeComponent A component handed to the detail panel
     */
    public ProgressStatusPanel(String titleText, String subtitleText, JComponent sizeComponent)
    {
        // The detail panel appears only when a size component is given.
        this(titleText, subtitleText, sizeComponent, sizeComponent != null);
    } // ProgressStatusPanel (String, JComponent)

    private ProgressStatusPanel(String titleText, String subtitleText, JComponent sizeComponent, boolean showDetail)
    {
        // A null title becomes empty. A null subtitle stays null so titleText leaves out the
        // parentheses.
        title = titleText != null ? titleText : "";
        subtitle = subtitleText;

        cardPanel = new JPanel(cardLayout = new CardLayout());
        cardPanel.setBorder(BorderFactory.createEtchedBorder());

        staticLabel = new JLabel();
        tempLabel = new JLabel();
        cardPanel.add(staticLabel, STATIC);
        cardPanel.add(tempLabel, TEMPORARY);
        // The static label is the card shown first; status text always goes to it.
        cardLayout.show(cardPanel, STATIC);

        // The range 0..1000 lets onStep map a 0..1 fraction in steps of 0.1 percent.
        progressBar = new JProgressBar(0,1000);
        progressBar.setBorder(BorderFactory.createEtchedBorder());
        progressBar.setStringPainted(true);
        // A blank string stops the bar from painting its default percent text before the first
        // step.
        progressBar.setString(" ");


        // The east box holds, from left to right, the controls, the optional detail panel and the
        // progress bar.
        Box eb = Box.createHorizontalBox();
        controlBox = Box.createHorizontalBox();

        this.setLayout(new BorderLayout());
        this.add(BorderLayout.CENTER, cardPanel);
        this.add(BorderLayout.EAST, eb);


        eb.add(controlBox);

        if (showDetail)
        {
            detailPanel = new MemoryIndicator(sizeComponent);
            JPanel detPanel = new JPanel (new BorderLayout());
            detPanel.add(detailPanel, BorderLayout.CENTER);
            detPanel.setBorder(BorderFactory.createEtchedBorder());
            eb.add(detPanel);
        } // showDetail

        eb.add(progressBar);
    } // ProgressStatusPanel (2)


    /**
     * Show a message on the panel.
     * @param s The message string to display. If {@code null} or empty for a non-warning, the title text is shown
     * @param e Whether this is a warning message or an info text
     * @param logIt Whether this message is added to the message log
     * @return The message string
     */
    private String showMessage(final String s, final boolean e, final boolean logIt)
    {
        // Null messages go neither to Debug nor to the log.
        if (s != null)
        {
            if (e)
                Debug.warn(s);
            else
                Debug.info(s);
        }
        if (logIt && s != null)
            log.addEntry(s, e);
        // Select the appropriate colour
        staticLabel.setForeground(   e ? errorColor : normalColor);
        // Warnings always show their text. An info that is null or empty shows the title instead.
        // The leading space keeps text off the border.
        final String text = !e && (s == null || s.isEmpty()) ? " " + titleText() : " " + s;
        // Set the text
        runOnEventThread(new SetStatusTextTask(this, text));
        return s;
    } // showMessage


    /**
     * Returns the title text set
     */
    protected String titleText()
    {
        return title+(subtitle!=null?
                       "  ("+subtitle+")"
                       :"");
    }

    /**
     * Return the detail panel
     */
    public MemoryIndicator getDetailPanel()
    {
        return detailPanel;
    }

    /**
     * Resets the message log.
     */
    public synchronized void reset()
    {
        // The old log and its entries are dropped and replaced by an empty one.
        log = new MessageLog();
    }

    /**
     * Show and log a message
     *
     * @param mot The info text
     * @return The info text.
     */
    @Override
    public String print(String mot)
    {
        // Info text goes through showMessage and is always logged.
        return showMessage(mot, false, true);
    }

    /**
     * Show and log a localized message
     *
     * @param mot The resource key of the info text
     * @return The info text.
     */
    @Override
    public String translate(String mot)
    {
        return print(I18n.getLocalizedString(mot, getLocale()));
    }

    /**
     * Show and log a formatted localized message
     *
     * @param mot The resource key of the info text
     * @return The info text.
     */
    @Override
    public String print(String mot, Object... arguments)
    {
        return print(I18n.format(getLocale(), mot, arguments));
    }

    /**
     * Shows and logs a warning Text.
     * @param w The warning text
     * @return The warning text
     */
    @Override
    public String warn(String w)
    {
        // Warnings are prefixed with the localized headWarning text, so s is never null in
        // showMessage.
        return showMessage(I18n.getLocalizedString("headWarning", getLocale()) + w, true, true);
    }

    /**
     * Shows and logs a localized warning Text.
     * @param w The resource key of the warning text
     * @return The warning text
     */
    @Override
    public String translateWarning( String w)
    {
        return warn(I18n.getLocalizedString(w, getLocale()));
    }

    /**
     * Shows and logs a formatted localized warning Text.
     * @param w The resource key of the warning text
     * @return The warning text
     */
    @Override
    public String warn(String w, Object... p)
    {
        return warn(I18n.format(getLocale(), w, p));
    }

    /**
     * Group messages; not supported here.
     */
    @Override
    public void startGroup() {
    }

    /**
     * Group messages; not supported here.
     */
    @Override
    public void endGroup() {
    }

    /**
     * Exceptions are not handled here.
     * @param th The exception instance
     */
    @Override
    public void printException(Throwable th)
    {
    }

    /**
     * Creates a printer for a nested module.
     * @param title A new module's title
     * @return A newly created LocalizedMessages instance
     */
    @Override
    public Messages nested(String title)
    {
        // The title argument is not used; the returned instance has no link to this panel.
        return new LocalizedMessages();
    }


    /**
     * Switches the progress bar into indeterminate mode
     */
    @Override
    public void done()
    {
        // The bar turns indeterminate with a blank string on the event thread.
        if (progressBar != null) runOnEventThread(new ResetProgressTask(this));

    }

    /**
     * Set the new progress content
     * @param where The progress value (0..1)
     */
    @Override
    public void onStep(final double where)
    {
        if (progressBar != null){

            // The update runs on the event thread, so onStep may be called from any thread.
            runOnEventThread(new SetProgressTask(this, where));

        }
    }

    /**
     * Set the new progress content
     * @param where The progress value
     * @param max The maximum value
     */
    @Override
    public void onProgress(final long where, final long max)
    {
        // The division is done in double: 25 of 200 gives 0.125. max must be nonzero.
        onStep(((double) where) / max);
    }


    /**
     * Set the progress bar's colour. MT agnostic.
     * @param c The new colour
     */
    public void setBarColor(Color c)
    {
        // The colour change runs on the event thread, so any thread may call this.
        runOnEventThread(new ForegroundUpdater(this, c));
    }


    /**
     * Run on AWT's event Thread
     * @param r The job to run
     */
    private static void runOnEventThread(Runnable r)
    {
        // On the event thread the job runs at once; from any other thread it is queued and runs
        // later.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }


    /**
     * Place an arbitrary control on the panel.
     * @param c the component to add
     * @param before whether this control is added in front of the existing controls
     */
    public void addControl(JComponent c, boolean before)
    {
        // A horizontal strut separates the controls
        if (before)
        {
            // The strut goes in first and the control then takes index 0, giving [c, strut,
            // existing...].
            controlBox.add(Box.createHorizontalStrut(4), 0);
            controlBox.add(c, 0);

        } else {
            // Appending gives [existing..., c, strut].
            controlBox.add(c);
            controlBox.add(Box.createHorizontalStrut(4));
        }
    }


    private MessageLog log = new MessageLog();

    private final JPanel cardPanel;
    final JProgressBar progressBar;
    /**
     * These are card names in cardLayout and must match the names used in add and show.
     */
    private static final String TEMPORARY = "TEMP";
    private static final String STATIC = "STATIC";
    final JLabel staticLabel;
    private final JLabel tempLabel;

    /**
     * Detail panel
     */
    private MemoryIndicator detailPanel;
    private final CardLayout cardLayout;
    private final Box controlBox;
    private final String title;
    private final String subtitle;
    private Color normalColor = LABEL_FOREGROUND;
    /**
     * ERROR_COLOR is static, so it is already initialized when instances read it even though it is
     * declared later.
     */
    private Color errorColor = ERROR_COLOR;
    /**
     * Warning colour
     */
    private static final Color ERROR_COLOR = new Color(128, 0, 0);

}
