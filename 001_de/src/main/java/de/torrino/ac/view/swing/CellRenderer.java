/*
 * Renders the cells of the pick result table. Icons, Color values and Colour entries become icons,
 * and Colour entries also keep their text. Column 2 is drawn in the panel's highlight color when a
 * cell holds more than fits: a row with a collector, long or multi-line text, or an image taller
 * or wider than a row. The owner panel supplies the color scheme for Colour swatches, so a new
 * scheme shows on the next repaint.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.Colour;
import de.torrino.i18n.I18n;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import unnamed.ColorCache;

/**
 * Cell renderer to display entries of a {@link PickResultTableModel}
 *
 */
class CellRenderer extends DefaultTableCellRenderer {

	final PickTablePanel owner;
	
	CellRenderer(PickTablePanel owner) {
		this.owner = owner;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass sets up and returns this renderer, with the text already taken from the
		// value. The branches below only override the icon, the text and the foreground.
		DefaultTableCellRenderer result = (DefaultTableCellRenderer)
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		PickResultTableModel model = (PickResultTableModel)table.getModel();
		boolean highlight = column == 2 && model.getRow(row).getCollector() != null;

		if (value instanceof Icon) {
			result.setIcon((Icon)value);
			result.setText("");
		} else if (value instanceof Color) {
			result.setIcon(ColorCache.renderIcon((Color)value, true));
			result.setText("");
		} else if (value instanceof Colour) {
			Colour colour = (Colour) value;
			result.setIcon(ColorCache.createIcon(colour, owner.colorScheme, true));
			result.setText(colour.toString());
		} else {
			result.setIcon(null);
			// Determine if we have something to show in detail
			if (column == 2) {
				if (value instanceof String) {
					String text = value.toString();
					// Example: a 60-character string, or any string with a line break, is
					// highlighted and keeps the text set by the superclass.
					if (text.length() > 50 || text.indexOf('\n') >= 0) {
						highlight = true;
					}
				} else if (value instanceof BufferedImage) {
					BufferedImage img = (BufferedImage)value;
					result.setText(String.format("%s %dx%d", I18n.getString("tableItemImage"),
						img.getWidth(), img.getHeight()));
					// An image is shown inline only if both sides fit the row height, for example
					// 16x16 in a 16-pixel row. A larger image gets only the size text and the
					// highlight.
					if (img.getWidth() <= table.getRowHeight() && img.getHeight() <= table.getRowHeight()) {
						result.setIcon(new ImageIcon(img));
					} else {
						highlight = true;
					}
				}
			}
		}

		// The foreground is set on every call because the same renderer component draws every
		// cell.
		if (highlight) {
			result.setForeground(PickTablePanel.highlightColor);
		} else {
			result.setForeground(table.getForeground());
		}

		return result;
	}
}
