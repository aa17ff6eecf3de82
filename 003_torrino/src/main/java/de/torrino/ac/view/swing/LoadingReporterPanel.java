/*
 * Shows the progress of one or more loading jobs in a Swing panel. createReporter builds a
 * ProgressLine per job, which adds a label and bar row to the bottom progress card and a
 * MessageDisplay to the scrolling center box, and counts itself in running. Swing work from
 * reporter calls made on other threads is queued onto the event thread through
 * invokeInEventDispatchThread. Reading fills the first 65 percent of a bar and the work after
 * finishedReading fills the rest. When the last line finishes or fails, the bottom area flips back
 * to the button card with the optional cancel action.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.AcReporter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.i18n.swing.RJLabel;
import de.torrino.util.debug.Debug;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings({"WeakerAccess"})
public class LoadingReporterPanel extends JPanel {
	
	// Card names under which the two bottom views are registered in bottomCardLayout and later
	// selected.
	private static final String CARD_PROGRESS = "progress";
	private static final String CARD_BUTTONS = "buttons";
	// Bars run from 0 to 1000, so a bar can move in steps of a tenth of a percent.
	private static final int MAX_PROGRESS = 1000;
	// Minimum gap between two indeterminate updates, so frequent calls without a value don't flood
	// the event queue.
	private static final long EMPTY_PROGRESS_UPDATE_INTERVAL_MS = 100;
	
	/*
	 * During loading, show progress part until 65 percent loaded and leave the rest to analysis (or rendering, for example).
	 */
	private static final double READ_PERCENT = 0.65;
	
	private static final long serialVersionUID = 7386579514726868927L;
	
	private final JPanel bottomPanel;   // Bottom panel with progress bar panel and button panel to swap.
	private final CardLayout bottomCardLayout;
	private final ProgressPanel progressPanel;
	private final Box centerBox;
	// Number of lines created and not yet removed; it only changes inside runnables on the event
	// thread.
	private int running;
	// Time of the last indeterminate update, shared by all lines, so the throttle in
	// showProgress() is panel-wide rather than per line.
	private long lastEmptyProgress;
	
	@SuppressWarnings("InspectionUsingGrayColors")
	private static final class ProgressPanel extends JPanel {
		
		private static final long serialVersionUID = 8557383239414448541L;
		private final GridBagLayout gbLayout;
		private final GridBagConstraints gbcLabel;
		private final GridBagConstraints gbcProgress;
		
		/**
		 * Two-column grid: the label takes default constraints and the bar ends the row and
		 * stretches horizontally, so each added line becomes one row.
		 */
		ProgressPanel() {
			setLayout(gbLayout = new GridBagLayout());
			gbcLabel = new GridBagConstraints();
			gbcProgress = new GridBagConstraints();
			gbcProgress.gridwidth = GridBagConstraints.REMAINDER;   // "gridwidth" 0: last in line
			gbcProgress.fill = GridBagConstraints.HORIZONTAL;
		}
		
		void add(@NotNull ProgressLine line) {
			JLabel label = line.getLabel();
			gbLayout.setConstraints(label, gbcLabel);
			add(label);
			JProgressBar progressBar = line.getProgressBar();
			gbLayout.setConstraints(progressBar, gbcProgress);
			add(progressBar);
		}
		
		/**
		 * Only the row is taken out; the line's message box stays in the center box so its
		 * messages remain readable.
		 */
		void remove(@NotNull ProgressLine line) {
			remove(line.getLabel());
			remove(line.getProgressBar());
			repaint();
		}
	}
	
	public class ProgressLine implements AcReporter {
		
		private MessageDisplay messageBox;
		private JLabel label;
		private JProgressBar progressBar;
		
		/**
		 * The bar shows relative * progressScale + progressOffset, which maps reading onto 0 to
		 * 0.65 until finishedReading switches the mapping to 0.65 to 1.
		 */
		private double progressOffset = 0.0;
		private double progressScale = READ_PERCENT;
		/**
		 * Set on the first removal so that finished() and errorOccurred(), which both remove,
		 * decrement running only once.
		 */
		private boolean hasFinished;
		
		@SuppressWarnings("WeakerAccess")
		public ProgressLine(String oName) {
			// Off the event thread the components are built later, so label and progressBar stay
			// null until this runs; later calls queued from the same thread run after it.
			invokeInEventDispatchThread(() -> {
				label = new JLabel(shortenName(oName));
				progressBar = new JProgressBar(0, MAX_PROGRESS);
				progressBar.setBorder(BorderFactory.createEtchedBorder());
				progressBar.setStringPainted(true);
				progressBar.setString(" ");
				
				messageBox = new MessageDisplay(oName);
				
				LoadingReporterPanel.this.progressPanel.add(this);
				
				centerBox.add(messageBox);
				++running;
				
				// Configure bottom panel to show progress panel:
				//
				showProgressBarPanel();
			});
		}
		
		private void remove() {
			invokeInEventDispatchThread(() -> {
				if (!hasFinished) {
					hasFinished = true;
					LoadingReporterPanel.this.progressPanel.remove(this);
					// Reaching zero means no job is left, so the bottom area returns to the
					// buttons.
					running--;
					if (running == 0) {
						showButtonPanel();
					}
				}
			});
		}
		
		JLabel getLabel() {
			return label;
		}
		
		JProgressBar getProgressBar() {
			return progressBar;
		}
		
		@Override
		public void showProgress() {
			final long now = System.currentTimeMillis();
			// Example: calls at 0, 50 and 120 ms after the last update apply only the one at 120
			// ms.
			if (now - lastEmptyProgress > EMPTY_PROGRESS_UPDATE_INTERVAL_MS) {
				lastEmptyProgress = now;
				invokeInEventDispatchThread(() -> {
					progressBar.setString(" ");
					progressBar.setIndeterminate(true);
					progressBar.setValue(1);
				});
			}
		}
		
		@Override
		public void showProgress(final double relative) {
			invokeInEventDispatchThread(() -> {
				progressBar.setIndeterminate(false);
				// Example: relative 0.5 while reading gives round(1000 * 0.325) = 325; after
				// finishedReading it gives round(1000 * 0.825) = 825.
				progressBar.setValue((int) Math.round(MAX_PROGRESS * (relative * progressScale + progressOffset)));
				// A bar at zero gets a blank string instead of "0%".
				if (progressBar.getPercentComplete() > 0) {
					progressBar.setString(Integer.toString((int) Math.round(100 * progressBar.getPercentComplete())) + "%");
				} else {
					progressBar.setString(" ");
				}
			});
		}
		
		@NotNull
		@Override
		public AcReporter getSubReporter(@NotNull String oProcessing) {
			// TODO: Maybe nest log display?
			return this;
		}
		
		@Override
		public void finishedReading() {
			// Only the mapping changes here; the bar moves on the next showProgress(double) call.
			progressScale = 1 - READ_PERCENT;
			progressOffset = READ_PERCENT;
		}
		
		@Override
		public void finished() {
			remove();
		}
		
		@Override
		public void errorOccurred(@NotNull Throwable ex) {
			invokeInEventDispatchThread(() -> {
				// The error is shown as a warning message, then the line is removed; its message
				// box stays visible.
				messageBox.addMessage(new AcReporter.Message(Debug.getErrorMessage(ex), true));
				remove();
			});
		}
		
		private void appendMessage(@NotNull String oMessage, boolean isWarning) {
			// The message is built on the calling thread; only inserting it is deferred to the
			// event thread.
			final Message message = new Message(oMessage, isWarning);
			invokeInEventDispatchThread(() -> messageBox.addMessage(message));
		}
		
		
		@Override
		public String showStatus(@Nullable String status) {
			// A null status adds nothing but is still returned unchanged; showWarning treats null
			// the same way.
			if (status != null) appendMessage(status, false);
			return status;
		}
		
		@Override
		public String showStatusRes(@NotNull String key) {
			return showStatus(I18n.getString(key));
		}
		
		@Override
		public String showStatusRes(@NotNull String key, Object... params) {
			return showStatus(I18n.format(key, params));
		}
		
		@Override
		public String showWarning(@Nullable String message) {
			if (message != null) appendMessage(message, true);
			return message;
		}
		
		@Override
		public String showWarningRes(@NotNull String key) {
			return showWarning(I18n.getString(key));
		}
		
		@Override
		public String showWarningRes(@NotNull String key, Object... params) {
			return showWarning(I18n.format(key, params));
		}
	}
	
	// On the event thread the work runs at once, keeping its order with the caller's code; from
	// other threads it is queued with invokeLater.
	private static void invokeInEventDispatchThread(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}
	
	private static String shortenName(String oName) {
		// Shorten name
		final int pos = Math.max(Math.max(oName.lastIndexOf('\\'), oName.lastIndexOf('/')), oName.lastIndexOf(':'));
		return pos < 0 ? oName : oName.substring(pos + 1);
	}
	
	@SuppressWarnings("SameParameterValue")
	public LoadingReporterPanel(@Nullable String titleString, @Nullable Action cancelAction) {
		setLayout(new BorderLayout());
		if (titleString != null) {
			final JLabel titleLabel = new RJLabel(titleString, SwingConstants.CENTER);
			titleLabel.setFont(new Font("SansSerif", Font.BOLD, 14));
			add(titleLabel, BorderLayout.NORTH);
		}
		centerBox = Box.createVerticalBox();
		final JScrollPane centerScrollpane = new JScrollPane(centerBox);
		add(centerScrollpane, BorderLayout.CENTER);
		// Scroll increments depend on the font and view size, so they are recomputed whenever the
		// panel is shown or resized.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				updateScrolling(centerScrollpane);
			}
			
			@Override
			public void componentResized(ComponentEvent e) {
				updateScrolling(centerScrollpane);
			}
		});
		
		bottomCardLayout = new CardLayout();
		bottomPanel = new JPanel(bottomCardLayout);
		Box buttonPanel = Box.createHorizontalBox();
		buttonPanel.add(Box.createHorizontalGlue());
		if (cancelAction != null) {
			buttonPanel.add(new JButton(cancelAction));
		}
		// The button card is added first, so CardLayout shows it until a ProgressLine switches to
		// the progress card.
		bottomPanel.add(buttonPanel, CARD_BUTTONS);
		progressPanel = new ProgressPanel();
		bottomPanel.add(progressPanel, CARD_PROGRESS);
		add(bottomPanel, BorderLayout.SOUTH);
	}
	
	private void updateScrolling(@NotNull JScrollPane scrollPane) {
		final Dimension size = scrollPane.getViewport().getViewSize();
		final JScrollBar scrollbar = scrollPane.getVerticalScrollBar();
		// One arrow click scrolls vertically by one font size.
		scrollbar.setUnitIncrement(getFont().getSize());
		scrollbar.setBlockIncrement(size.width / 2);
		final JScrollBar scrollbarH = scrollPane.getHorizontalScrollBar();
		scrollbarH.setUnitIncrement(16);
		scrollbarH.setBlockIncrement(size.height / 2);
	}
	
	private void showProgressBarPanel() {
		bottomCardLayout.show(bottomPanel, CARD_PROGRESS);
	}
	
	private void showButtonPanel() {
		bottomCardLayout.show(bottomPanel, CARD_BUTTONS);
	}
	
	@NotNull
	public AcReporter createReporter(@NotNull String oFile) {
		return new ProgressLine(oFile);
	}
	
	public boolean isFinished() {
		// Also true before any reporter has been created.
		return running == 0;
	}
	
}
