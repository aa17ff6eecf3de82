/*
 * Builds a read-only Swing panel that lists a drawing's metadata. A static, ordered table of label
 * keys and extractor functions turns one DrawingMetaData into label/value rows, and user
 * properties are then appended with numbered labels. The values fill a single-column JTable, and
 * the labels fill a JList used as the scroll pane's row header. That list's renderer sizes each
 * cell to the matching table row height, so labels and values stay aligned. An optional name heads
 * the panel, and if there are no rows a no-data label replaces the table.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.AcVersion;
import de.torrino.ac.io.DrawingMetaData;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.i18n.I18n;
import de.torrino.i18n.swing.RJLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class MetaDataDisplay extends JPanel {
    private static final long serialVersionUID = 5982161056615000605L;

    private static final int MIN_ROW_HEIGHT = 16;

    private static final String I18N_PREFIX = "MetaDataDisplay:";

    /**
     * Resource keys for the labels and formats; each shares the class prefix, so every key is
     * looked up under one namespace.
     */
    static final String TAG_NO_DATA = I18N_PREFIX + "NoData";

    static final String TAG_COLUMN_DATA = I18N_PREFIX + "Column:Data";

    static final String TAG_VERSION_FORMAT = I18N_PREFIX + "Version:Format";

    static final String TAG_USER_PROP_FORMAT = I18N_PREFIX + "UserProp:Format";

    static final String TAG_VERSION = I18N_PREFIX + "Version";

    static final String TAG_PROJECT = I18N_PREFIX + "Project";

    static final String TAG_TITLE = I18N_PREFIX + "Title";

    static final String TAG_SUBJECT = I18N_PREFIX + "Subject";

    static final String TAG_AUTHOR = I18N_PREFIX + "Author";

    static final String TAG_REVISION = I18N_PREFIX + "Revision";

    static final String TAG_KEYWORDS = I18N_PREFIX + "Keywords";

    static final String TAG_COMMENTS = I18N_PREFIX + "Comments";

    static final String TAG_LAST_SAVED_BY = I18N_PREFIX + "LastSavedBy";

    static final String TAG_HYPERLINK_BASE = I18N_PREFIX + "HyperlinkBase";

    static final String TAG_TOTAL_EDITING_DURATION = I18N_PREFIX + "TotalEditingDuration";

    static final String TAG_CREATION_DATE = I18N_PREFIX + "CreationDate";

    static final String TAG_LAST_SAVED_DATE = I18N_PREFIX + "LastSavedDate";

    static final String TAG_FINGER_PRINT_GUID = I18N_PREFIX + "FingerPrintGUID";

    static final String TAG_VERSION_GUID = I18N_PREFIX + "VersionGUID";

    static final String TAG_LATITUDE = I18N_PREFIX + "Latitude";

    static final String TAG_LONGITUDE = I18N_PREFIX + "Longitude";

    static final String TAG_NORTH_DIRECTION = I18N_PREFIX + "NorthDirection";

    /**
     * Maps each label key to a function that extracts and formats one value. The LinkedHashMap
     * keeps insertion order, which becomes the row order of the table, and a function returning
     * null means that row is left out.
     */
    private static Map<String, Function1<String, DrawingMetaData>> META_ACCESS = new LinkedHashMap<>();
    static {
        // An absent version yields null and so no row. Otherwise the format tag receives the
        // version, its release and the isTooNew flag.
        META_ACCESS.put(TAG_VERSION, (data) -> {
            AcVersion v = data.getVersion();
            if (v == null) {
                return null;
            }
            return I18n.format(TAG_VERSION_FORMAT, v, v.getAutocadRelease(), v.isTooNew());
        });
        META_ACCESS.put(TAG_TITLE, DrawingMetaData::getTitle);
        META_ACCESS.put(TAG_PROJECT, DrawingMetaData::getProjectName);
        META_ACCESS.put(TAG_SUBJECT, DrawingMetaData::getSubject);
        META_ACCESS.put(TAG_AUTHOR, DrawingMetaData::getAuthor);
        META_ACCESS.put(TAG_REVISION, DrawingMetaData::getRevisionNumber);
        META_ACCESS.put(TAG_KEYWORDS, DrawingMetaData::getKeywords);
        META_ACCESS.put(TAG_COMMENTS, DrawingMetaData::getComments);
        META_ACCESS.put(TAG_LAST_SAVED_BY, DrawingMetaData::getLastSavedBy);
        META_ACCESS.put(TAG_HYPERLINK_BASE, DrawingMetaData::getHyperlinkBase);
        // Converts milliseconds to a fraction of days: 43,200,000 ms divided by 86,400,000 gives
        // 0.5, printed by %f with six decimals in the default locale. This function never returns
        // null, so the row is always present.
        META_ACCESS.put(TAG_TOTAL_EDITING_DURATION, (data) -> {
            double days = ((double)data.getTotalEditingTimeMS()) / TimeUnit.DAYS.toMillis(1);
            return String.format("%f", Double.valueOf(days));
        });
        META_ACCESS.put(TAG_CREATION_DATE, (data) -> stringify(data.getCreationDate()));
        META_ACCESS.put(TAG_LAST_SAVED_DATE, (data) -> stringify(data.getLastModificationDate()));
        META_ACCESS.put(TAG_FINGER_PRINT_GUID, DrawingMetaData::getFingerPrintGUID);
        META_ACCESS.put(TAG_VERSION_GUID, DrawingMetaData::getVersionGUID);
        // Latitude and longitude may be absent; a null Double drops the row instead of being
        // formatted.
        META_ACCESS.put(TAG_LATITUDE, (data) -> {
            Double v = data.getLatitude();
            if (v == null) {
                return null;
            }
            return String.format("%f", v);
        });
        META_ACCESS.put(TAG_LONGITUDE, (data) -> {
            Double v = data.getLongitude();
            if (v == null) {
                return null;
            }
            return String.format("%f", v);
        });
        META_ACCESS.put(TAG_NORTH_DIRECTION, (data) -> stringify(data.getNorthDirection()));
    }

    /**
     * Null-preserving toString, so a missing date or direction yields no row rather than a text
     * value.
     */
    @Nullable
    private static String stringify(@Nullable Object obj) {
        return obj != null ? obj.toString() : null;
    }

    /**
     * Uses the ordinary scrolling mode, with the table inside a normal scroll pane.
     */
    public MetaDataDisplay(@NotNull DrawingMetaData metaData) {
        this(metaData, false);
    }

    public MetaDataDisplay(@NotNull DrawingMetaData metaData, boolean withScrollpane) {
        super(new BorderLayout());

        // Each pair holds the translated label first and the display value second. The table model
        // below reads this list and fires no change events, so the list must be complete before
        // the table is built.
        final List<Pair<String>> rows = new ArrayList<>();
        for (Map.Entry<String, Function1<String, DrawingMetaData>> entry : META_ACCESS.entrySet()) {
            String v = entry.getValue().apply(metaData);
            if (v != null) {
                rows.add(Pair.createPair(I18n.getString(entry.getKey()), v));
            }
        }
        // User properties come after all fixed rows. The pre-increment numbers them from 1, so the
        // first property's label is formatted with its key and 1. A null property value still
        // produces a row, holding a null value.
        Map<String, String> ups = metaData.getUserProperties();
        if (ups != null) {
            int i = 0;
            for (Map.Entry<String, String> up : ups.entrySet()) {
                rows.add(Pair.createPair(I18n.format(TAG_USER_PROP_FORMAT, up.getKey(), Integer.valueOf(++i)), stringify(up.getValue())));
            }
        }

        String name = metaData.getName();
        if (name != null) {
            add(new JLabel(name), BorderLayout.NORTH);
        }

        // With no rows, neither a table nor a row header is built.
        if (rows.isEmpty()) {
            add(new RJLabel(TAG_NO_DATA));
        } else {
            final String[] colNames = {I18n.getString(TAG_COLUMN_DATA)};
            // The model exposes only the values, because the labels live in the row header.
            // Listener registration is ignored since the rows never change once shown, and
            // setValueAt throws because no cell is editable.
            JTable table = new JTable(new TableModel() {
                @Override
                public int getRowCount() {
                    return rows.size();
                }

                @Override
                public int getColumnCount() {
                    return 1;
                }

                @Override
                public String getColumnName(int columnIndex) {
                    return colNames[columnIndex];
                }

                @Override
                public Class<?> getColumnClass(int columnIndex) {
                    return String.class;
                }

                @Override
                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return false;
                }

                @Override
                public Object getValueAt(int rowIndex, int columnIndex) {
                    return rows.get(rowIndex).second;
                }

                @Override
                public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                    throw new IllegalStateException("No setting allowed.");
                }

                @Override
                public void addTableModelListener(TableModelListener l) {

                }

                @Override
                public void removeTableModelListener(TableModelListener l) {

                }
            });
            // Enlarges rows by half using integer arithmetic, e.g. 16 becomes 24. The row header
            // reads this height per row, so it must be set before buildRowHeader runs.
            table.setRowHeight(table.getRowHeight() * 3 / 2);

            final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            table.setDefaultRenderer(String.class, renderer);

            final JScrollPane scrollPane;
            // In this mode the table is shown whole. Scroll bars and wheel scrolling are off, and
            // the viewport's preferred size equals the table's full preferred size, so the panel
            // grows with its rows instead of scrolling.
            if (withScrollpane) {
                scrollPane = new JScrollPane(table) {
                    private static final long serialVersionUID = -3348852060358525503L;

                    @Override
                    public synchronized void addMouseWheelListener(MouseWheelListener l) {
                        // ignored, so mouse wheel events reach an enclosing scroll pane
                    }
                };
                scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                scrollPane.setWheelScrollingEnabled(false);
                table.setPreferredScrollableViewportSize(table.getPreferredSize());
            } else {
                scrollPane = new JScrollPane(table);
            }
            // The row header list is built from each row's label, collected into a Vector presized
            // to the row count.
            scrollPane.setRowHeaderView(buildRowHeader(table, Types.map(new Vector<String>(rows.size()), rows, pair -> pair.first)));
            add(scrollPane, BorderLayout.CENTER);
        }
    }

    /**
     * Builds the row header as a JList over the labels. It shares the table's colours and gets a
     * fixed preferred width wide enough for its widest label.
     */
    private static JList<String> buildRowHeader(JTable table, Vector<String> headerData) {

        ListModel<String> listModel = new AbstractListModel<String>() {
            private static final long serialVersionUID = -772559910860527115L;

            @Override
            public int getSize() {
                return headerData.size();
            }

            @Override
            public String getElementAt(int index) {
                return headerData.get(index);
            }
        };
        JList<String> list = new JList<>(listModel);
        list.setOpaque(false);
        {
            // determine largest cell width
            RowHeaderRenderer renderer = new RowHeaderRenderer(table);
            int w = 0;
            int i = 0;
            for (String s : headerData) {
                // Measures each label with the same renderer that later draws it; with no labels
                // the width stays 0.
                w = Math.max(renderer.getListCellRendererComponent(list, s, i++, false, false).getPreferredSize().width, w);
            }
            // The width is fixed to the widest measured label, while the height is taken from the
            // list's current preferred size.
            list.setPreferredSize(new Dimension(w, list.getPreferredSize().height));
            list.setCellRenderer(renderer);
        }
        list.setBackground(table.getBackground());
        list.setForeground(table.getForeground());
        return list;
    }

    /**
     * Renders every header cell with this single reused label, styled from the table header's
     * colours and font.
     */
    static class RowHeaderRenderer extends JLabel implements ListCellRenderer<String> {
        private static final long serialVersionUID = -8065593795296883073L;
        private final JTable table;

        RowHeaderRenderer(@NotNull JTable table) {
            this.table = table;
            JTableHeader header = this.table.getTableHeader();
            setOpaque(true);
            // Combines the look-and-feel header cell border with 4 pixels of padding on every
            // side.
            setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"),
                    BorderFactory.createEmptyBorder(4, 4, 4, 4)));
            setHorizontalAlignment(CENTER);
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
            setDoubleBuffered(true);
            setHorizontalAlignment(RIGHT);
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends String> list, String value, int index, boolean isSelected, boolean cellHasFocus) {
            setText(Types.notNull(value));
            // Clearing the preferred size first makes getPreferredSize compute a width for the new
            // text. The height is then forced to the table's row height at the same index, which
            // keeps each label level with its value.
            setPreferredSize(null);
            setPreferredSize(new Dimension(getPreferredSize().width, table.getRowHeight(index)));
            list.repaint();
            return this;
        }
    }
}
