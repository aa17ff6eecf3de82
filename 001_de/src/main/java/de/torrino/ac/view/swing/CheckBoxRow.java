/*
 * Builds the horizontal renderer row for one layer-tree node: two tri-state check boxes with their
 * icon sets, a fixed gap, and a label carrying the item's text and icon. Changes to the primary
 * box are pushed back to the item's visibility, and the row's colours and border follow the tree's
 * selection and focus.
 */
package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.TriStateCheckBox;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.UIManager;

import unnamed.Icons;

/**
 * Contains the display information for a node of the layer tree.
 */
class CheckBoxRow extends Box
{
	/**
	 * Creates a new instance of CheckboxRow
	 *
	 * @param source the layer item.
	 */
	public CheckBoxRow(final LayerItem source)
	{
		super(BoxLayout.X_AXIS);
		// The row is opaque so the background chosen in updateColors is painted; the check boxes
		// are made non-opaque further down so that colour shows through them.
		setOpaque(true);

		primaryBox = new TriStateCheckBox();
		secondaryBox = new TriStateCheckBox();
		add(primaryBox);
		add(secondaryBox);
		// ICON_GAP separates the check boxes from the label.
		add(Box.createHorizontalStrut(LayerListController.ICON_GAP));

		primaryBox.setIcons(Icons.LAMP_OFF, Icons.LAMP_ON, Icons.LAMP_OFF_ON_PAIR);
		secondaryBox.setIcons(Icons.DROP, Icons.SNOW_FLAKE, Icons.DROP_SNOW_FLAKE_PAIR);

		primaryBox.setOpaque(false);
		secondaryBox.setOpaque(false);

		label = new JLabel();
		add(label);

		label.setText(source.toString());
		label.setIcon(source.getIcon());

		addNotify();

		// CheckItemListener ignores indeterminate states and otherwise calls source.setVisible
		// with isSelected; the secondary box has its own listener.
		primaryBox.addItemListener(new CheckItemListener(this, source));
		secondaryBox.addItemListener(new CheckBoxItemListener(this, source));
	}

	private final JLabel label;
	final TriStateCheckBox primaryBox;
	final TriStateCheckBox secondaryBox;

	/**
	 * Takes a Boolean rather than a boolean, matching LayerItem.getVisible, which yields null for
	 * a group whose children differ.
	 */
	void setPrimaryState(final Boolean state)
	{
		primaryBox.setState(state);
	}

	void setSecondaryState(final Boolean state)
	{
		secondaryBox.setState(state);
	}

	void updateColors(final boolean selected)
	{
		if (selected)
		{
			// Uses the look-and-feel's Tree.* colours so the row matches the tree's own rendering.
			setBackground(UIManager.getColor("Tree.selectionBackground"));
			label.setForeground(UIManager.getColor("Tree.selectionForeground"));
		}
		else
		{
			setBackground(UIManager.getColor("Tree.textBackground"));
			label.setForeground(UIManager.getColor("Tree.textForeground"));
		}
	}

	void updateBorder(final boolean hasFocus)
	{
		// The -1 empty inner border cancels the 1-pixel line border's insets (1 + -1 = 0), so the
		// contents do not shift when focus appears; unfocused rows get no border.
		setBorder(hasFocus
				? BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(UIManager.getColor("Tree.selectionBorderColor")),
						BorderFactory.createEmptyBorder(-1, -1, -1, -1))
				: null);
	}
}
