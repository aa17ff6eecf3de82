/*
 * Per-item progress and log view that implements the Messages callbacks a loader reports through.
 * Each progress, text or error update is wrapped in a small Runnable and handed to
 * BackgroundTask.runOnEventThread instead of touching the components directly. Progress from 0 to
 * 1 is mapped onto the bar's 0–1000 range: the main step gets the first 65%, and after startGroup
 * it gets the remaining 35%. Non-collapsible panels always show title, bar and log. Collapsible
 * ones, created by nested, start as a single compact bar and switch views through setExpanded.
 */
package de.torrino.ac.view.swing;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import de.torrino.autocad.LogMessage;
import de.torrino.autocad.Messages;
import unnamed.BackgroundTask;

class FileLoaderPanel extends JPanel implements Messages
    {
    private final JLabel label;

    /**
     * Container of all content - either the final display,
     * or the expanded panel in collapsible mode.
     */
    final Box contentBox;
    private final Box collapsedBox;

    private final JLabel titleLabel;
    final LogPane logPane;

    final JProgressBar progressBar;

    final JProgressBar expandedProgressBar;
    boolean expanded;

    /**
     * Progress mapping is bar value = 1000 * (progress * progressScale + progressOffset); these
     * defaults cover 0 to 650.
     */
    private double progressOffset = 0.;

    private double progressScale = 0.65;

    /**
     * Time of the last indeterminate update posted by done, used to throttle it.
     */
    private long lastUpdateTime;
    /**
     * Set by endGroup and read by FileLoaderListPanel.isAllFinished.
     */
    boolean finished = false;

    final FileLoaderListPanel owner;


    FileLoaderPanel(final FileLoaderListPanel owner, final String memo, final boolean collapsible)
        {
        super(new BorderLayout());
        this.owner = owner;
        label = new JLabel();

        Box result = Box.createVerticalBox();
        result.add(label);
        result.add(Box.createVerticalGlue());
        add(result, BorderLayout.WEST);

        contentBox = Box.createVerticalBox();

        collapsedBox = Box.createVerticalBox();
        titleLabel = new JLabel(memo);
        progressBar = new JProgressBar(0, 1000);

        logPane = new LogPane(memo);

        collapsedBox.add(titleLabel);
        collapsedBox.add(progressBar);
        collapsedBox.add(logPane);

        add(contentBox, BorderLayout.CENTER);

        // Collapsible panels start collapsed, showing only a compact bar labelled with the memo,
        // and the arrow label gets the click listener. collapsedBox is built in both cases so
        // setExpanded can swap it in.
        if (collapsible)
            {
            label.addMouseListener(new ExpandToggleListener(this, owner));
            expandedProgressBar      = new JProgressBar();
            expandedProgressBar.setString(memo);
            expandedProgressBar.setStringPainted(true);
            expanded = false;
            label.setText("\u25b6"); // black right-pointing triangle
            contentBox.add(expandedProgressBar, BorderLayout.CENTER);
            }
        else
            {
            expandedProgressBar = null;
            contentBox.add(collapsedBox, BorderLayout.CENTER);
            }
        }


    void setExpanded(final boolean yesno)
        {
        // Only collapsible panels have a compact bar, so toggling any other panel is treated as an
        // internal error.
        if (expandedProgressBar == null)
            throw new InternalError("Cannot expand/collapse non-collapsible FileLoaderPanel!");
        // A call with the current state returns early, so the swap below never removes a component
        // that is not there.
        if (yesno == expanded)
            return;
        expanded = yesno;
        if (yesno)
            {
            contentBox.remove(expandedProgressBar);
            // Index 0 keeps the swapped-in view above any nested child panels that
            // AddChildPanelRunnable appended to contentBox.
            contentBox.add(collapsedBox, BorderLayout.CENTER, 0);
            label.setText("\u25bc"); // black down-pointing triangle
            }
        else
            {
            contentBox.remove(collapsedBox);
            contentBox.add(expandedProgressBar, BorderLayout.CENTER, 0);
            label.setText("\u25b6"); // black right-pointing triangle
            }
        }

    @Override
    public void done()
        {
        final long now = System.currentTimeMillis();
        // At most one indeterminate update per 100 ms. For example, calls at t, t+50 and t+120 ms
        // post updates only at t and t+120.
        if (now - lastUpdateTime > 100) // Max. 10 updates / second
            {
            lastUpdateTime = now;
            BackgroundTask.runOnEventThread(new IndeterminateProgressRunnable(this));
            }
        }


    @Override
    public void onStep(final double progress)
        {
        // Example: progress 0.5 gives round(1000 * 0.325) = 325 before startGroup, and round(1000
        // * (0.175 + 0.65)) = 825 after it.
        final int intProgress = (int) Math.round(1000.0 * (progress * progressScale + progressOffset));
        BackgroundTask.runOnEventThread(new ProgressUpdateRunnable(this, intProgress));
        }


    @Override
    public void onProgress(final long currentSize, final long maxSize)
        {
        // When both sizes are 0 the ratio is NaN, and Math.round in onStep turns it into 0.
        onStep((double) currentSize / (double) maxSize);
        }


    private void logMessage(final String memo, final boolean isWarning)
        {
        final LogMessage logMessage = new LogMessage(memo, isWarning);
        BackgroundTask.runOnEventThread(new LogMessageRunnable(this, logMessage));
        }


    @Override
    public String print(final String msg)
        {
        // A null message is not logged but is still returned, so callers can pass the result
        // through either way.
        if (msg != null) logMessage(msg, false);
        return msg;
        }


    @Override
    public String translate(final String msgKey)
        {
        return print(de.torrino.i18n.I18n.getString(msgKey));
        }


    @Override
    public String print(final String msg, final Object... params)
        {
        return print(de.torrino.i18n.I18n.format(msg, params));
        }


    @Override
    public String warn(final String msg)
        {
        if (msg != null) logMessage(msg, true);
        return msg;
        }


    @Override
    public String translateWarning(final String msgKey)
        {
        return warn(de.torrino.i18n.I18n.getString(msgKey));
        }


    @Override
    public String warn(final String msg, final Object... params)
        {
        return warn(de.torrino.i18n.I18n.format(msg, params));
        }


    /**
     * Start a new group, which takes over 65% - 100% of the current step.
     */
    @Override
    public void startGroup()
        {
        // These values are fixed, so a second startGroup call does not nest further; it keeps the
        // same 65–100% window.
        progressScale = 0.35;
        progressOffset = 0.65;
        }


    /**
     * Mark loading as finished.
     */
    @Override
    public void endGroup()
        {
        // Only the flag changes; the bars keep their last values.
        finished = true;
        }


    /**
     * Show an exception with stack trace.
     */
    @Override
    public void printException(final Throwable thrown)
        {
        BackgroundTask.runOnEventThread(new ErrorLogRunnable(this, thrown));
        }


    @Override
    public Messages nested(final String name)
        {
        // Child panels are collapsible and share this panel's owner, but they are placed inside
        // this panel's content box, not in the owner list.
        final FileLoaderPanel result = new FileLoaderPanel(owner, name, true);
        // The child is added on the event thread, but it is returned at once, so the caller can
        // report into it before it is shown.
        BackgroundTask.runOnEventThread(new AddChildPanelRunnable(this, result));
        return result;
        }

    }
