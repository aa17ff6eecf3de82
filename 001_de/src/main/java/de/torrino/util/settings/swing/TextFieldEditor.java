/*
 * Edits a string setting with a text field and keeps the two in step. Typed text reaches the
 * setting through commit: either on demand, or with liveUpdate after every document edit via a
 * deferred CommitTask. Changes to the setting flow back into the field through propertyChange. The
 * field selects all its text on focus.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class TextFieldEditor extends SettingItem implements PropertyChangeListener
{
	final JTextField textField;

	private final StringSetting	setting;

	public TextFieldEditor(final StringSetting setting, boolean liveUpdate, Locale loc)
	{
		super(setting, loc);
		this.setting = setting;
		// The JTextField(String, int) constructor treats the second value as the column count,
		// which sets the field's preferred width.
		textField = new DisableAwareTextField(this, setting.getValue2(), setting.getMaxLength());
		setting.addPropertyChangeListener(this);
		if (liveUpdate)
		{
			textField.getDocument().addDocumentListener(new DocumentChangeListener(this));
		}
		textField.addFocusListener(new SelectAllOnFocusListener(this));
	}

	@Override
	public JComponent getComponent()
	{
		return textField;
	}

	@Override
	public void commit()
	{
		setting.setValue(textField.getText());
	}

	public void scheduleCommit()
	{
		// invokeLater runs the commit only after the current event, including the document
		// notification, has finished.
		SwingUtilities.invokeLater(new CommitTask(this));
	}

	// -------------------------------------------------------------------------
	//
	//		PropertyChangeListener Erweiterung
	//
	// -------------------------------------------------------------------------

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Comparing first means an echo of the field's own commit does not reset its text and
		// caret; a null new value would throw on toString.
		if (!textField.getText().equals(evt.getNewValue().toString()))
		{
			textField.setText(evt.getNewValue().toString());
		}
	}

	@Override
	public void release()
	{
		setting.removeComponent(this);
	}
}
