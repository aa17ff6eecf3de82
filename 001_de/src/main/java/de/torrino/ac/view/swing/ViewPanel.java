/*
 * Panel with a title label, a row of three buttons that reset the drawing view to fixed axis
 * views, and a row of back and forward buttons that call undo and redo on the view. It registers
 * itself as a history listener on the view. That keeps each navigation button enabled only while
 * the view reports that undo or redo is available.
 */
package de.torrino.ac.view.swing;

import de.torrino.i18n.I18n;

import java.awt.GridLayout;

import javax.swing.JLabel;

import unnamed.LayoutPanel;
import unnamed.DataSink;
import unnamed.DrawingView;
import unnamed.HistoryListener;
import unnamed.LocalizedButton;
import unnamed.LocalizedLabel;

/**
 * View manipulation panel.
 *
 */
public class ViewPanel extends LayoutPanel implements HistoryListener, DataSink {

	static {
		// Activate localization
		I18n.addResourceBundle("de.torrino.ac.view.swing.SwingStandardResourceBundle");
	}

	private final LocalizedButton nextButton;
	private final LocalizedButton previousButton;

	/**
	 * Creates a panel with view zoom buttons.
	 * @param view the document view to handle
	 */
	public ViewPanel(DrawingView view) {
		super();

		JLabel lbViews = new LocalizedLabel("lbViews");
		lbViews.setFont(defaultFont);
		previousButton = new LocalizedButton("lbPrevious");
		nextButton = new LocalizedButton("lbNext");
		LocalizedButton resetViewXY = new LocalizedButton("lbResetViewXY");
		LocalizedButton resetViewXZ = new LocalizedButton("lbResetViewXZ");
		LocalizedButton resetViewYZ = new LocalizedButton("lbResetViewYZ");
		LayoutPanel resetPanel = new LayoutPanel();
		LayoutPanel navPanel = new LayoutPanel();

		previousButton.addActionListener(new PreviousViewListener(this, view));
		nextButton.addActionListener(new NextViewListener(this, view));
		resetViewXY.addActionListener(new ResetXYListener(this, view));
		resetViewXZ.addActionListener(new ResetXZListener(this, view));
		resetViewYZ.addActionListener(new ResetYZListener(this, view));

		// Three grid rows: the label, the reset buttons in one row of three, and the navigation
		// buttons in one row of two. Cells are filled in the order the components are added.
		setLayout(new GridLayout(3, 1));
		add(lbViews);
		resetPanel.setLayout(new GridLayout(1, 3));
		navPanel.setLayout(new GridLayout(1, 2));
		add(resetPanel);
		resetPanel.add(resetViewXY);
		resetPanel.add(resetViewXZ);
		resetPanel.add(resetViewYZ);
		add(navPanel);
		navPanel.add(previousButton);
		navPanel.add(nextButton);

		// The starting state is read from the view before the panel registers. This makes the
		// buttons correct even before the first availability event arrives.
		previousButton.setEnabled(view.canUndo());
		nextButton.setEnabled(view.canRedo());
		view.addListener(this);
	}

	/**
	 * The view calls this when redo availability changes, and the forward button follows it.
	 */
	@Override
	public void redoAvailabilityChanged(boolean hasRedo) {
		nextButton.setEnabled(hasRedo);
	}

	/**
	 * The view calls this when undo availability changes, and the back button follows it.
	 */
	@Override
	public void undoAvailabilityChanged(boolean hasUndo) {
		previousButton.setEnabled(hasUndo);
	}

}
