/*
 * Displays loading progress as a vertical stack of panels, and each panel is an AcReporter that a
 * loader feeds with progress, status, warnings and errors. createRootReporter adds a fixed,
 * always-expanded panel, and getSubReporter nests collapsible panels inside it. Progress is mapped
 * so that reading fills the first half of the bar and the remaining work fills the second half;
 * finishedReading switches between the two. Swing updates go through
 * Worker.invokeInEventDispatchThread, and the static helpers turn any throwable into a localized
 * message.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.AcReporter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.i18n.ResourcedException;
import de.torrino.util.Worker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

public final class ImprovedLoadingReporterPanel extends JPanel {

    private static final long serialVersionUID = -1623197244321837536L;

    /**
     * Resource keys are this prefix plus the throwable's class name, e.g.
     * "error#java.io.FileNotFoundException".
     */
    public static final @NotNull String I18N_ERROR_PREFIX = "error#";
    public static final @NotNull String I18N_ERROR_FALLBACK = I18N_ERROR_PREFIX + "FALLBACK";

    public static @NotNull String getUsefulErrorMessage(@NotNull Throwable t) {
        return getUsefulErrorMessage(I18n.getDefaultLocale(), t);
    }

    /**
     * A ResourcedException supplies its own localized text. Any other throwable is looked up by
     * class-specific key, and the FALLBACK key is used when no such key exists.
     */
    public static @NotNull String getUsefulErrorMessage(@NotNull Locale locale, @NotNull Throwable t) {
        if (t instanceof ResourcedException) {
            return ((ResourcedException) t).getMessage(locale);
        }

        try {
            // The format receives the message, the localized message and the canonical class name,
            // while the fallback receives the plain class name instead.
            return I18n.getFormattedString(locale, I18N_ERROR_PREFIX + t.getClass().getName(), t.getMessage(), t.getLocalizedMessage(), t.getClass().getCanonicalName());
        } catch (MissingResourceException ignored) {
            return I18n.getFormattedString(locale, I18N_ERROR_FALLBACK, t.getMessage(), t.getLocalizedMessage(), t.getClass().getName());
        }
    }


    public ImprovedLoadingReporterPanel() {
        super();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }


    /**
     * Root panels are not collapsible, so they show the description, the progress bar and the
     * message list at once.
     */
    @NotNull
    public AcReporter createRootReporter(@NotNull String description) {
        FileLoaderPanel root = new FileLoaderPanel(description, false);
        add(root);
        return root;
    }

    /**
     * Checks only the top-level panels, so it is true when the panel has none. The cast requires
     * every child to be a FileLoaderPanel.
     */
    public boolean isFinished() {
        for (Component c : getComponents()) {
            if (!((FileLoaderPanel) c).finished) {
                return false;
            }
        }
        return true;
    }

    private static class FileLoaderPanel extends JPanel implements AcReporter {
        private static final long serialVersionUID = 4471649912727633593L;
        /**
         * With a range of 0 to 1000, the bar resolves steps of a tenth of a percent.
         */
        private static final int MAX_PROGRESS = 1000;
        /**
         * Indeterminate updates are sent at most once per 100 ms so that frequent calls do not
         * flood the event queue.
         */
        private static final long EMPTY_PROGRESS_UPDATE_INTERVAL_MS = 100L;
        private static final double READ_PERCENT = 0.5;

        @NotNull
        private final JLabel expandLabel;
        @NotNull
        private final Box verticalBox;
        @NotNull
        private final Box expandedBox;
        @NotNull
        private final MessageDisplay messageDisplay;
        @NotNull
        private final JProgressBar progressBarExpanded;
        @Nullable
        private final JProgressBar progressBarCollapsed;

        private boolean expanded;

        /**
         * Bar value is MAX_PROGRESS * (offset + scale * percent). While reading, percent 0.4 gives
         * 1000*(0+0.5*0.4)=200; after finishedReading the same 0.4 gives 1000*(0.5+0.5*0.4)=700.
         */
        private double progressOffset = 0;
        private double progressScale = READ_PERCENT;
        /**
         * It starts at 0, so the first showProgress() call always passes the throttle.
         */
        private long lastEmptyProgress;

        private boolean finished = false;

        /**
         * A left column holds the arrow label, and verticalBox in the centre holds either the
         * collapsed bar or expandedBox, with sub-reporter panels below.
         */
        FileLoaderPanel(@NotNull String description, boolean allowExpandCollapse) {
            super(new BorderLayout());

            expandLabel = new JLabel();
            Box box = Box.createVerticalBox();
            box.add(expandLabel);
            box.add(Box.createVerticalGlue());
            add(box, BorderLayout.WEST);

            verticalBox = Box.createVerticalBox();
            expandedBox = Box.createVerticalBox();

            JLabel desc = new JLabel(description, JLabel.LEADING);

            progressBarExpanded = new JProgressBar(0, MAX_PROGRESS);
            messageDisplay = new MessageDisplay(description);

            Box horizontal = Box.createHorizontalBox();
            horizontal.add(desc);
            horizontal.add(Box.createHorizontalGlue());

            expandedBox.add(horizontal);
            expandedBox.add(progressBarExpanded);
            expandedBox.add(new JScrollPane(messageDisplay));

            add(verticalBox, BorderLayout.CENTER);

            // Collapsible panels start collapsed with a right arrow, and a left click toggles
            // them.
            if (allowExpandCollapse) {
                expandLabel.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            setExpanded(!expanded);
                        }
                    }
                });
                progressBarCollapsed = new JProgressBar();
                progressBarCollapsed.setString(description);
                progressBarCollapsed.setStringPainted(true);
                expanded = false;
                expandLabel.setText("\u25b6"); // right arrow
                verticalBox.add(progressBarCollapsed, BorderLayout.CENTER);
            } else {
                progressBarCollapsed = null;
                verticalBox.add(expandedBox, BorderLayout.CENTER);
            }
        }

        /**
         * Throws for panels built without collapse support. The swapped view is inserted at index
         * 0 so it stays above the sub-reporter panels already appended to verticalBox.
         */
        void setExpanded(boolean expanded) {
            if (progressBarCollapsed == null) {
                throw new InternalError("Cannot expand/collapse non-collapsible FileLoaderPanel!");
            }
            if (expanded != this.expanded) {
                this.expanded = expanded;
                if (expanded) {
                    verticalBox.remove(progressBarCollapsed);
                    verticalBox.add(expandedBox, BorderLayout.CENTER, 0);
                    expandLabel.setText("\u25bc"); // down arrow
                } else {
                    verticalBox.remove(expandedBox);
                    verticalBox.add(progressBarCollapsed, BorderLayout.CENTER, 0);
                    expandLabel.setText("\u25b6"); // right arrow
                }
            }
        }

        @Override
        public void showProgress() {
            final long now = System.currentTimeMillis();
            if ((now - lastEmptyProgress) > EMPTY_PROGRESS_UPDATE_INTERVAL_MS) {
                lastEmptyProgress = now;
                Worker.invokeInEventDispatchThread(() -> {
                    progressBarExpanded.setIndeterminate(true);
                    // Indeterminate mode, and the single-space string clears any percentage text
                    // left from earlier.
                    progressBarExpanded.setValue(1);
                    progressBarExpanded.setString(" ");
                    if (progressBarCollapsed != null) {
                        progressBarCollapsed.setIndeterminate(true);
                        progressBarCollapsed.setValue(1);
                    }
                });
            }
        }

        @Override
        public void showProgress(double percent) {
            // Computed on the calling thread from the current offset and scale, then captured for
            // the event-thread update.
            final int progress = (int) Math.round(MAX_PROGRESS * (progressOffset + progressScale * percent));
            Worker.invokeInEventDispatchThread(() -> {
                progressBarExpanded.setIndeterminate(false);
                progressBarExpanded.setValue(progress);
                // Value 700 of 1000 gives 0.7 and the label "70%"; a zero fraction shows a blank.
                if (progressBarExpanded.getPercentComplete() > 0) {
                    progressBarExpanded.setString((int) Math.round(100 * progressBarExpanded.getPercentComplete()) + "%");
                } else {
                    progressBarExpanded.setString(" ");
                }
                if (progressBarCollapsed != null) {
                    progressBarCollapsed.setIndeterminate(false);
                    progressBarCollapsed.setValue(progress);
                }
            });
        }

        private void appendMessage(@NotNull String message, boolean warning) {
            final AcReporter.Message msg = new AcReporter.Message(message, warning);
            Worker.invokeInEventDispatchThread(() -> messageDisplay.addMessage(msg));
        }

        /**
         * A null message is skipped but still returned unchanged, like every status and warning
         * variant.
         */
        @Override
        public String showStatus(@Nullable String message) {
            if (message != null) {
                appendMessage(message, false);
            }
            return message;
        }

        @Override
        public String showStatusRes(@NotNull String resourceKey) {
            return showStatus(I18n.getString(resourceKey));
        }

        @Override
        public String showStatusRes(@NotNull String resourceKey, Object... data) {
            return showStatus(I18n.format(resourceKey, data));
        }

        @Override
        public String showWarning(@Nullable String message) {
            if (message != null) {
                appendMessage(message, true);
            }
            return message;
        }

        @Override
        public String showWarningRes(@NotNull String resourceKey) {
            return showWarning(I18n.getString(resourceKey));
        }

        @Override
        public String showWarningRes(@NotNull String resourceKey, Object... data) {
            return showWarning(I18n.format(resourceKey, data));
        }

        /**
         * After this, further percentages fill the second half of the bar, as traced at
         * progressOffset.
         */
        @Override
        public void finishedReading() {
            progressScale = 1 - READ_PERCENT;
            progressOffset = READ_PERCENT;
        }

        @Override
        public void finished() {
            finished = true;
        }

        @Override
        public void errorOccurred(@NotNull Throwable throwable) {
            // Errors are listed as warning-flagged messages, using the default-locale text from
            // getUsefulErrorMessage.
            Worker.invokeInEventDispatchThread(() -> messageDisplay.addMessage(new AcReporter.Message(ImprovedLoadingReporterPanel.getUsefulErrorMessage(throwable), true)));
        }

        @Override
        @NotNull
        public AcReporter getSubReporter(@NotNull String description) {
            // Sub reporters are collapsible. The panel is added later on the event thread but
            // returned at once, so the caller may report to it before it is visible.
            FileLoaderPanel sub = new FileLoaderPanel(description, true);
            Worker.invokeInEventDispatchThread(() -> verticalBox.add(sub));
            return sub;
        }
    }
}
