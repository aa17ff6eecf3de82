package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.NodeCollector;
import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import unnamed.Clip;
import unnamed.ColorCache;
import unnamed.ColorListener;
import unnamed.ConfigInt;
import unnamed.Converter;
import unnamed.DocumentView;
import unnamed.GroupValue;
import unnamed.ObservableSetting;

/**
 * Panel to show the result of a pick.
 *
 */
public class PickTablePanel extends JPanel implements ColorListener {

	static {
		// Activate localization
		I18n.addResourceBundle("de.torrino.ac.view.swing.SwingStandardResourceBundle");
	}

	/**
	 * A formatter to print result entries in this pick table.
	 */
	public static final Converter<String, GroupValue> formatter = new EntryFormatter();

	/**
	 * The color used for cells with non-trivial details.
	 */
	static final Color highlightColor = Color.blue.darker();
	
	/**
	 * Shared by every panel and by both tables. A value of -1 or less means no stored width. The
	 * models must have at least three columns, since getColumn is called for each index.
	 */
	private static final ObservableSetting[] columnWidths = new ObservableSetting[] {
		new ConfigInt("PICK_TABLE_COL1_WIDTH", -1),
		new ConfigInt("PICK_TABLE_COL2_WIDTH", -1),
		new ConfigInt("PICK_TABLE_COL3_WIDTH", -1)
	};

	/**
	 * The table containing the main pick result.
	 */
	private final JTable table;
	/**
	 * The detail table or <code>null</code>.
	 */
	private JTable detailTable;
	
	private JPanel detailPanel;
	
	/**
	 * Guarded by its own monitor. Notification works on a copy, so listeners are called outside
	 * the lock.
	 */
	private final List<PickDetailListener> listeners = new LinkedList<PickDetailListener>();

	/**
	 * Read by CellRenderer whenever it draws a Colour cell.
	 */
	ColorCache colorScheme = ColorCache.getBlack();

	/**
	 * Walks up the parent chain to the first Frame or Dialog and makes it the owner. A Window of
	 * another kind is skipped. A null component ends the walk with an unowned dialog.
	 */
	static JDialog findOwnerDialog(Component when) {
		if (when == null) {
			return new JDialog();
		} else if (when instanceof Window) {
			if (when instanceof Frame) {
				return new JDialog((Frame)when);
			} else if (when instanceof Dialog) {
				return new JDialog((Dialog)when);
			}
		}
		return findOwnerDialog(when.getParent());
	}

	/**
	 * Create a new pick table panel with detail table.
	 * This is implemented by calling {@link #PickTablePanel(boolean)}.
	 * @see #PickTablePanel(boolean)
	 */
	public PickTablePanel() {
		this(true);
	}

	/**
	 * Create a new pick table panel.
	 * @param withDetail whether to additionally install a detail table
	 */
	public PickTablePanel(boolean withDetail) {
		super(new BorderLayout());

		table = new JTable(new PickResultTableModel());

		// One listener instance serves both the main and the detail table.
		TableCellDetailListener tableCellDetailListener = new TableCellDetailListener(this);
		table.addMouseListener(tableCellDetailListener);

		if (withDetail) {
			detailTable = new JTable(new PickResultTableModel());
			detailTable.addMouseListener(tableCellDetailListener);
			
			detailPanel = new JPanel(new BorderLayout());
			detailPanel.add(new JScrollPane(detailTable), BorderLayout.CENTER);
			JSplitPane splitPane = new JSplitPane(
				JSplitPane.VERTICAL_SPLIT,
				true,
				new JScrollPane(table),
				detailPanel
			);
			// The main table takes 60% of any extra height, the detail panel 40%.
			splitPane.setResizeWeight(0.6);

			add(splitPane, BorderLayout.CENTER);
		} else {
			add(new JScrollPane(table), BorderLayout.CENTER);
		}

		// One renderer is shared by both tables. It reads the colour scheme from this panel.
		CellRenderer cellRenderer = new CellRenderer(this);
		table.setDefaultRenderer(Object.class, cellRenderer);

		ListSelectionListener selectionListener =
			new PickSelectionListener(this, table, true);
		table.getSelectionModel().addListSelectionListener(selectionListener);
		// Single selection, so each selection event refers to exactly one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowSelectionAllowed(true);

		if (withDetail) {
			detailTable.setDefaultRenderer(Object.class, cellRenderer);

			ListSelectionListener selectionListener2 =
				new PickSelectionListener(this, detailTable, false);
			detailTable.getSelectionModel().addListSelectionListener(selectionListener2);
			detailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			detailTable.setRowSelectionAllowed(true);
		}
	}

	@Override
	public void onBackgroundChanged(DocumentView view, Color newColor, boolean valid) {
		// Does not repaint. The new scheme appears at the next paint.
		colorScheme = ColorCache.fromColor(newColor);
	}

	/**
	 * Set the new color scheme to be used for this panel.
	 * @param colorScheme the new color scheme
	 */
	public void setColorScheme(ColorCache colorScheme) {
		this.colorScheme = colorScheme;
		table.repaint();
	}

	/**
	 * Remove all data from the tables.
	 */
	public void clear() {
		// All arguments are null, so PickResultTableModel must accept null for each of them.
		setData(null, null, null, null, null);
	}

	/**
	 * Set new result data to be shown in the panel.
	 * @param doc the document
	 * @param nodes the nodes to display
	 * @param color the color entry
	 * @param clip the clip entry
	 * @param layer the layer entry
	 */
	public void setData(Document doc, NodeCollector nodes, Colour color, Clip clip, LayerRecord layer) {
		
		// Store current settings
		for (int columnIndex = 0; columnIndex < columnWidths.length; ++columnIndex) {
			// Widths are read before the model is replaced, because a new model can rebuild the
			// columns and lose their widths.
			TableColumn column = table.getColumnModel().getColumn(columnIndex);
			columnWidths[columnIndex].setIntValue(column.getWidth());
		}

		// Show in table
		table.setModel(new PickResultTableModel(doc, nodes, color, clip, layer));
		
		// Restore settings
		for (int columnIndex = 0; columnIndex < columnWidths.length; ++columnIndex) {
			int width = columnWidths[columnIndex].getValue();
			// A stored value of zero or less leaves the new column at its default width.
			if (width > 0) {
				TableColumn column = table.getColumnModel().getColumn(columnIndex);
				column.setPreferredWidth(width);
			}
		}

		// Every new result empties the detail view and tells listeners the detail is now null.
		refreshDetail();
	}
	
	final void refreshDetail() {
		// Passing a null title makes setDetail show an empty model.
		setDetail(null, null, null);
	}

	/**
	 * Set the detail data to be shown in the panel.
	 * This is shown below the previously set data.
	 * @param title the title for the detail panel
	 * @param doc the document for the detail view
	 * @param nodes the node collection for the detail view
	 */
	void setDetail(String title, Document doc, NodeCollector nodes) {
		// Copied under the lock so a listener may register others during its callback without
		// breaking the iteration.
		Collection<PickDetailListener> listeners2;
		synchronized (listeners) {
			listeners2 = new ArrayList<PickDetailListener>(listeners);
		}
		for (PickDetailListener pl : listeners2) {
			pl.onPick(doc, nodes);
		}

		// Listeners are notified even in a panel built without a detail table.
		if (detailTable == null) {
			return;
		}

		// Store current settings
		for (int columnIndex = 0; columnIndex < columnWidths.length; ++columnIndex) {
			TableColumn column = detailTable.getColumnModel().getColumn(columnIndex);
			// The detail table writes into the same width settings as the main table, so whichever
			// table was saved last wins.
			columnWidths[columnIndex].setIntValue(column.getWidth());
		}

		if (title == null) {
			// A blank title, not an empty one, keeps the titled border's height, so the table does
			// not jump when a title appears.
			detailPanel.setBorder(BorderFactory.createTitledBorder(" "));
			detailTable.setModel(new PickResultTableModel());
		} else {
			detailPanel.setBorder(BorderFactory.createTitledBorder(title));
			detailTable.setModel(new PickResultTableModel(doc, nodes));
		}

		// Restore settings
		for (int columnIndex = 0; columnIndex < columnWidths.length; ++columnIndex) {
			int width = columnWidths[columnIndex].getValue();
			if (width > 0) {
				TableColumn column = detailTable.getColumnModel().getColumn(columnIndex);
				column.setPreferredWidth(width);
			}
		}
	}

	/**
	 * Loaded widths are applied to both tables; non-positive values leave the columns unchanged.
	 */
	public void loadColumnWidths(Preferences config) {
		for (int columnIndex = 0; columnIndex < columnWidths.length; ++columnIndex) {
			columnWidths[columnIndex].load(config);
			int width = columnWidths[columnIndex].getValue();
			if (width > 0) {
				table.getColumnModel().getColumn(columnIndex).setPreferredWidth(width);
				if (detailTable != null)
					detailTable.getColumnModel().getColumn(columnIndex).setPreferredWidth(width);
			}
		}
	}

	public void saveColumnWidths(Preferences config) {
		for (int columnIndex = 0; columnIndex < columnWidths.length; ++columnIndex) {
			// Only the main table's current widths are stored.
			columnWidths[columnIndex].setIntValue(table.getColumnModel().getColumn(columnIndex).getWidth());
			columnWidths[columnIndex].save(config);
		}
	}

	public void addListener(PickDetailListener listener) {
		// Same monitor as the copy in setDetail.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
}
