package de.torrino.util.settings.swing;

import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import unnamed.LocalizedButton;
import unnamed.WindowBoundsPreference;

/**
 * Modal dialog showing one settings item, usually the group of all settings. Ok writes the edits
 * into the settings; Cancel and closing the window drop them. The bounds of the dialog are kept in
 * the given preference, which its owner stores.
 */
public class SettingsDialog extends JDialog implements ActionListener
{
	static
	{
		// Runs once per class load, before any constructor's LocalizedButton looks up "Ok" and
		// "Cancel".
		I18n.addResourceBundle("de.torrino.util.settings.swing.SettingsResourceBundle");
	}

	private final SettingsItem item;
	private final WindowBoundsPreference bounds;
	private final JButton okButton;

	/**
	 * @param parent component the dialog belongs to; its frame owns the dialog
	 * @param title title of the dialog
	 * @param bounds preference keeping the bounds of the dialog
	 * @param item the settings to edit
	 */
	public SettingsDialog(JComponent parent, String title, WindowBoundsPreference bounds, SettingsItem item)
	{
		// The frame is searched through the parents; a popup window's parent is its owner frame.
		super(JOptionPane.getFrameForComponent(parent), title, true);
		this.item = item;
		this.bounds = bounds;
		// Closing the window goes through the overridden dispose(). Closing therefore also
		// captures bounds and releases the editors, but never commits.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(item.getComponent(), BorderLayout.CENTER);

		okButton = new LocalizedButton("Ok");
		final JButton cancelButton = new LocalizedButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		final Box buttonBox = Box.createHorizontalBox();
		buttonBox.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(okButton);
		buttonBox.add(Box.createHorizontalStrut(8));
		buttonBox.add(cancelButton);
		getContentPane().add(buttonBox, BorderLayout.SOUTH);
		// Enter in the dialog presses Ok and so commits.
		getRootPane().setDefaultButton(okButton);

		// Stored bounds win; without them the dialog takes its preferred size, centred on the frame.
		if (!bounds.applyBounds(this))
		{
			pack();
			setLocationRelativeTo(getOwner());
		}
	}

	/**
	 * Ok commits the edits, both buttons close the dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			// The commit must come before dispose(), because dispose() unbinds the editors from
			// their settings.
			item.commit();
		}
		dispose();
	}

	/**
	 * Keeps the bounds and unbinds the editors from their settings before the window goes.
	 */
	@Override
	public void dispose()
	{
		// Captured before super.dispose() while the window still has its bounds, and before the
		// editors are released.
		bounds.captureBounds(this);
		item.release();
		super.dispose();
	}
}
