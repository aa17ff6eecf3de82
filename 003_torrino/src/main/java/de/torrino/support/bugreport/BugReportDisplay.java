/*
 * Shows a bug report as a Swing panel with a tree of report sections on the left and a detail view
 * on the right. The constructor builds the tree from custom TreeNode classes, each implementing
 * InfoTreeNode, whose createInfo builds the component the selection listener puts into the
 * right-hand panel. Group nodes keep their children in a list filled in their constructors, leaf
 * nodes have none, and many leaves show a read-only two-column table built by makeTable from
 * alternating label and value arguments. When Preferences are passed, the divider is tied to a
 * preference property that storePreferences later writes back; otherwise it is centred once the
 * panel is shown.
 */
package de.torrino.support.bugreport;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.FileFormat;
import de.torrino.ac.db.MissingSeverity;
import de.torrino.ac.db.PrivacyLeakFlags;
import de.torrino.ac.db.ReadErrorHandler;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.i18n.swing.RJSplitPane;
import de.torrino.util.Utility;
import de.torrino.util.settings.IntegerPreferenceProperty;
import de.torrino.util.settings.SimpleIntegerPreferenceProperty;
import de.torrino.util.table.AutoAdjustRowHeightTable;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * A display panel for a bug report.
 */
public class BugReportDisplay extends JPanel {

    private static final long serialVersionUID = 4777419983527372551L;

    /**
     * Holds the tree on the left and infoPanel on the right.
     */
    private final RJSplitPane splitter = new RJSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private final JTree tree;
    /**
     * Its single child is swapped out on each tree selection, so it holds at most the detail view
     * of the selected node.
     */
    private final JPanel infoPanel;

    static {
        // Registered in the static initializer so the resource base is known before any instance
        // looks up the tag keys below.
        I18n.addAppResourceBase("de.torrino.support.bugreport.BugReportResourceBundle");
    }

    private static final String I18N_PREFIX = "BugReportDisplay.";
    /**
     * All keys share the prefix and are package-visible, so other classes in this package can look
     * up the same texts.
     */
    static final String I18N_TAG_BUGREPORT = I18N_PREFIX + "BugReport";
    static final String I18N_TAG_STACKTRACE = I18N_PREFIX + "Stacktrace";
    static final String I18N_TAG_EXCEPTION = I18N_PREFIX + "Exception1";
    static final String I18N_TAG_ENV = I18N_PREFIX + "Environment";
    static final String I18N_TAG_OS = I18N_PREFIX + "OperationSystem";
    static final String I18N_TAG_JAVA = I18N_PREFIX + "Java";
    static final String I18N_TAG_RT = I18N_PREFIX + "JavaRunTime";
    static final String I18N_TAG_VM = I18N_PREFIX + "JavaVirtualMachine";
    static final String I18N_TAG_NAME = I18N_PREFIX + "Name";
    static final String I18N_TAG_DATA = I18N_PREFIX + "Data";
    static final String I18N_TAG_TYPE = I18N_PREFIX + "Type";
    static final String I18N_TAG_EXTRA = I18N_PREFIX + "Extra";
    static final String I18N_TAG_FORMAT = I18N_PREFIX + "Format";
    static final String I18N_TAG_FILE = I18N_PREFIX + "File";
    static final String I18N_TAG_VERSION = I18N_PREFIX + "Version";
    static final String I18N_TAG_INFO = I18N_PREFIX + "Info";
    static final String I18N_TAG_ARCH = I18N_PREFIX + "Architecture";
    static final String I18N_TAG_DATA_INTRO = I18N_PREFIX + "DataIntro_1";
    static final String I18N_TAG_BUGREPORT_INTRO = I18N_PREFIX + "BugReportIntro";

    static final String I18N_TAG_COL_ITEM = I18N_PREFIX + "Column.Item";
    static final String I18N_TAG_COL_VALUE = I18N_PREFIX + "Column.Value";

    //
    // Constants
    //

    private static final IntegerPreferenceProperty PP_DIVIDER_POS =
            new SimpleIntegerPreferenceProperty("PP_BUGREPORT_DIVIDER", -1);

    /**
     * Constructor.
     */
    public BugReportDisplay(@NotNull BugReport bugreport, @Nullable Preferences prefs) {
        // The order matters: the tree is built and the selection listener attached before the rows
        // are expanded and the first row is selected, so that first selection already fills
        // infoPanel.
        super(new BorderLayout());
        add(splitter, BorderLayout.CENTER);
        // createNodes returns the root BugReportNode, whose constructor builds the whole node
        // hierarchy at once, so the tree is complete before it is shown.
        tree = new JTree(createNodes(bugreport));
        splitter.setLeftComponent(tree);

        infoPanel = new JPanel(new BorderLayout());
        splitter.setRightComponent(infoPanel);

        // With single selection each event carries one path, and its last component is the only
        // node whose view needs to be shown.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.addTreeSelectionListener(treeSelectionEvent -> {
            // Every node built in this class implements InfoTreeNode, so this cast holds for the
            // tree made by createNodes.
            final InfoTreeNode selectedNode = (InfoTreeNode)treeSelectionEvent.getPath().getLastPathComponent();
            // createInfo may return null, as for EnvNode, ExtraTopNode or an exception without a
            // message; the panel then stays empty instead of keeping the previous node's view.
            final JComponent selectedComponent = (selectedNode == null) ? null : selectedNode.createInfo();
            // The old view is removed first, then invalidate, validate and repaint make Swing lay
            // out and draw the new child; without them the panel can keep showing stale content.
            infoPanel.removeAll();
            if (selectedComponent != null) infoPanel.add(selectedComponent, BorderLayout.CENTER);
            infoPanel.invalidate();
            infoPanel.validate();
            infoPanel.repaint();
        });

        // Expand ALL rows
        for (int i = 0; i < tree.getRowCount(); i++) {
            // getRowCount is read again on every pass, so rows revealed by expanding row i are
            // also reached and expanded, which opens every level of the tree, including nested
            // causes.
            tree.expandRow(i);
        }
        // Selecting the root row fires the listener, so the report's XML is shown at once.
        tree.setSelectionRow(0);

        if (prefs != null) {
            // The divider is handed to PP_DIVIDER_POS, with 0.5 as the proportional fallback
            // location.
            splitter.setupPreferences(PP_DIVIDER_POS, 0.5d);
        } else {
            // A proportional divider location only takes effect once the split pane has a size, so
            // it is deferred until after the pending layout on the event thread.
            SwingUtilities.invokeLater(() -> splitter.setDividerLocation(0.5d));
        }
    }

    public void storePreferences(@NotNull Preferences prefs) {
        // Writes the divider preference property to prefs; pair this with a constructor call that
        // received Preferences.
        PP_DIVIDER_POS.storeTo(prefs);
    }

    /**
     * Each tree node supplies its own detail view; null means nothing is shown for it.
     */
    private interface InfoTreeNode extends TreeNode {
        @Nullable
        JComponent createInfo();
    }

    private TreeNode createNodes(@NotNull BugReport bugreport) {
        // The root has no parent; all other nodes are created inside its constructor.
        return new BugReportNode(bugreport);
    }

    private static JComponent makeTable(Object... data) {
        // Arguments must come as label and value pairs; an odd count has no value for its last
        // label and is rejected.
        if (data.length % 2 == 1) throw new InternalError("Need even number of objects");

        // The model reads straight from the varargs array, so the table shows exactly the values
        // passed at creation.
        return new JScrollPane(new AutoAdjustRowHeightTable(new TableModel() {
            @Override
            public int getRowCount() {
                // Six arguments, for example, give three rows.
                return data.length / 2;
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public String getColumnName(int columnIndex) {
                // Column 0 holds the labels and column 1 the values; any other index has no name.
                switch (columnIndex) {
                    case 0:
                        return I18n.getString(I18N_TAG_COL_ITEM);

                    case 1:
                        return I18n.getString(I18N_TAG_COL_VALUE);

                    default:
                        return null;
                }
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
                // Row r uses the pair at 2r and 2r+1; for row 1, column 1 this is data[3], the
                // second value.
                return data[2 * rowIndex + columnIndex];
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
                // Together with isCellEditable returning false, this keeps the table read-only.
                throw new UnsupportedOperationException("Setting is not enabled!");
            }

            // Listeners are ignored because the data never changes, so no change events are ever
            // sent.
            @Override
            public void addTableModelListener(TableModelListener l) {

            }

            @Override
            public void removeTableModelListener(TableModelListener l) {

            }
        }));
    }

    /**
     * Shows a sample report in a frame without preferences, so the divider uses the invokeLater
     * path.
     */
    public static void main(final String[] args) {
        final AcVersion version = AcVersion.VERSION_ACAD_2000;

        // Builds a report from a fixed sample exception, file format, version and short byte
        // array.
        final ReadErrorHandler.ErrorInfo errorInfo = new ReadErrorHandler.ErrorInfo(new IOException("FooBar!"), FileFormat.Dxf,
                version.toString(),
                MissingSeverity.Unknown,
                PrivacyLeakFlags.ALL,
                null, new byte[]{1, 2, 3, 4, 5, 6, 7});
        final BugReport bugreport = new BugReport(errorInfo);
        final JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(new BugReportDisplay(bugreport, null), BorderLayout.CENTER);
        frame.setSize(800, 600);
        frame.setVisible(true);
    }

    //
    // Abstract node types
    //

    private static abstract class GroupNode implements InfoTreeNode {
        @Nullable
        protected final TreeNode parent;
        /**
         * Insertion order in the constructors is the order the children appear in the tree.
         */
        protected final List<TreeNode> subNodes = new LinkedList<>();

        protected GroupNode(@Nullable TreeNode parent) {
            // Only the root BugReportNode passes null here.
            this.parent = parent;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            return subNodes.get(childIndex);
        }

        @Override
        public int getChildCount() {
            return subNodes.size();
        }

        @Override
        @Nullable
        public TreeNode getParent() {
            return parent;
        }

        @Override
        public int getIndex(TreeNode node) {
            // Returns -1 when the node is not a direct child.
            return subNodes.indexOf(node);
        }

        @Override
        public boolean getAllowsChildren() {
            return true;
        }

        @Override
        public boolean isLeaf() {
            // Group nodes always report themselves as non-leaf, so a group with no children, such
            // as an ExtraTopNode without extras, still displays as a branch.
            return false;
        }

        @Override
        public Enumeration<TreeNode> children() {
            // Enumerates subNodes in list order for JTree.
            return Types.toEnumeration(subNodes);
        }
    }

    /**
     * Leaves always need a parent, since only the root is created without one, and they never have
     * children.
     */
    private static abstract class LeafNode implements InfoTreeNode {
        private final TreeNode parent;

        protected LeafNode(@NotNull TreeNode parent) {
            this.parent = parent;
        }

        @Override
        public TreeNode getChildAt(int childIndex) {
            // Returns null for any index, as there is no child to return.
            return null;
        }

        @Override
        public int getChildCount() {
            return 0;
        }

        @Override
        public TreeNode getParent() {
            return parent;
        }

        @Override
        public int getIndex(TreeNode node) {
            // No node is ever a child of a leaf, so the index is always -1.
            return -1;
        }

        @Override
        public boolean getAllowsChildren() {
            return false;
        }

        @Override
        public boolean isLeaf() {
            return true;
        }

        @Override
        public Enumeration<TreeNode> children() {
            return Types.emptyEnumeration();
        }
    }

    //
    // Real node types
    //

    private class BugReportNode extends GroupNode {
        @NotNull
        private final BugReport bugReport;

        /**
         * Root children, in this order: the exception chain, environment, file, raw data and extra
         * information.
         */
        public BugReportNode(@NotNull BugReport bugReport) {
            super(null);
            this.bugReport = bugReport;

            subNodes.add(new ExceptionNode(this, bugReport.getError()));
            subNodes.add(new EnvNode(this, bugReport));
            subNodes.add(new FileNode(this, bugReport));
            subNodes.add(new DataNode(this, bugReport));
            subNodes.add(new ExtraTopNode(this, bugReport));
        }

        @Nullable
        public JComponent createInfo() {
            final JPanel panel = new JPanel(new BorderLayout(4, 4));
            // The report's XML text fills the centre, with an introduction label above it.
            panel.add(new JScrollPane(new ReportTextArea(bugReport.toXml(3))), BorderLayout.CENTER);
            panel.add(new JLabel(I18n.getString(I18N_TAG_BUGREPORT_INTRO)), BorderLayout.NORTH);
            return panel;
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_BUGREPORT);
        }
    }

    private class ExceptionNode extends GroupNode {
        @NotNull
        private final ThrowableInfo throwableInfo;

        public ExceptionNode(@NotNull TreeNode parent, @NotNull ThrowableInfo throwableInfo) {
            super(parent);
            this.throwableInfo = throwableInfo;
            // The cause is added as a nested ExceptionNode before this exception's stack trace, so
            // a chain with one cause yields Exception > [Cause > [Stacktrace], Stacktrace],
            // nesting one level deeper per further cause.
            if (throwableInfo.getCauseInfo() != null) subNodes.add(new ExceptionNode(this, throwableInfo.getCauseInfo()));
            subNodes.add(new StackTraceNode(this, throwableInfo.getStackTrace()));
        }

        @Nullable
        public JComponent createInfo() {
            final String localizedMessage = throwableInfo.getLocalizedMessage();
            // An exception without a localized message has no detail view, leaving the panel
            // empty.
            return localizedMessage == null ? null : new JScrollPane(new ReportTextArea(localizedMessage));
        }

        @Override
        public String toString() {
            final String type = throwableInfo.getType();
            // The exception type is formatted into the localized label for this node.
            return I18n.format(I18N_TAG_EXCEPTION, type);
        }
    }

    private class StackTraceNode extends LeafNode {
        @NotNull
        private final String[] trace;

        public StackTraceNode(@NotNull TreeNode parent, @NotNull List<String> trace) {
            super(parent);
            // Copies the list into an array for JList; passing an empty array lets toArray
            // allocate one of the right size.
            this.trace = trace.toArray(Empty.STRING_ARRAY);
        }

        @Nullable
        public JComponent createInfo() {
            // One list entry per stack trace line.
            return new JScrollPane(new JList(trace));
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_STACKTRACE);
        }
    }

    private class EnvNode extends GroupNode {
        @NotNull
        private final BugReport bugReport;

        public EnvNode(@NotNull TreeNode parent, @NotNull BugReport bugReport) {
            super(parent);
            this.bugReport = bugReport;

            subNodes.add(new OsNode(this, bugReport));
            subNodes.add(new JavaNode(this, bugReport));
        }

        @Nullable
        public JComponent createInfo() {
            // The environment group only groups OsNode and JavaNode and has no view of its own.
            return null;
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_ENV);
        }
    }

    private class OsNode extends LeafNode {
        @NotNull
        private final BugReport bugReport;

        public OsNode(@NotNull TreeNode parent, @NotNull BugReport bugReport) {
            super(parent);
            this.bugReport = bugReport;
        }

        @Nullable
        public JComponent createInfo() {
            // Three rows: OS name, architecture and version.
            return makeTable(I18n.getString(I18N_TAG_NAME), bugReport.getOsName(),
                    I18n.getString(I18N_TAG_ARCH), bugReport.getOsArchitecture(),
                    I18n.getString(I18N_TAG_VERSION), bugReport.getOsVersion());
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_OS);
        }
    }

    private class JavaNode extends GroupNode {
        @NotNull
        private final BugReport bugReport;

        public JavaNode(@NotNull TreeNode parent, @NotNull BugReport bugReport) {
            super(parent);
            this.bugReport = bugReport;

            subNodes.add(new JavaRuntimeNode(this, bugReport));
            subNodes.add(new JavaVMNode(this, bugReport));
        }

        @Nullable
        public JComponent createInfo() {
            // JavaNode is both a group and a detail view, showing a one-row table with the Java
            // version.
            return makeTable(I18n.getString(I18N_TAG_VERSION), bugReport.getJavaVersion());
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_JAVA);
        }
    }

    private class JavaRuntimeNode extends LeafNode {
        @NotNull
        private final BugReport bugReport;

        public JavaRuntimeNode(@NotNull TreeNode parent, @NotNull BugReport bugReport) {
            super(parent);
            this.bugReport = bugReport;
        }

        @Nullable
        public JComponent createInfo() {
            return makeTable(I18n.getString(I18N_TAG_NAME), bugReport.getJavaRuntimeName(),
                    I18n.getString(I18N_TAG_VERSION), bugReport.getJavaRuntimeVersion());
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_RT);
        }
    }

    private class JavaVMNode extends LeafNode {
        @NotNull
        private final BugReport bugReport;

        public JavaVMNode(@NotNull TreeNode parent, @NotNull BugReport bugReport) {
            super(parent);
            this.bugReport = bugReport;
        }

        @Nullable
        public JComponent createInfo() {
            return makeTable(I18n.getString(I18N_TAG_NAME), bugReport.getJavaVmName(),
                    I18n.getString(I18N_TAG_VERSION), bugReport.getJavaVmVersion(),
                    I18n.getString(I18N_TAG_INFO), bugReport.getJavaVmInfo());
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_VM);
        }
    }

    private class FileNode extends LeafNode {
        @NotNull
        private final BugReport bugReport;

        public FileNode(@NotNull TreeNode parent, @NotNull BugReport bugReport) {
            super(parent);
            this.bugReport = bugReport;
        }

        @Nullable
        public JComponent createInfo() {
            // Two rows: the file format and file version taken from the report.
            return makeTable(I18n.getString(I18N_TAG_FORMAT), bugReport.getFileFormat(),
                    I18n.getString(I18N_TAG_VERSION), bugReport.getFileVersion());
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_FILE);
        }
    }

    private class DataNode extends LeafNode {
        private final BugReport bugReport;

        public DataNode(@NotNull TreeNode parent, @NotNull BugReport bugReport) {
            super(parent);
            this.bugReport = bugReport;
        }

        @Nullable
        public JComponent createInfo() {
            final byte[] data = bugReport.getData();
            // The raw bytes are shown as a hex dump text.
            final String hexdump = Utility.toHexDump(data);
            final JPanel panel = new JPanel(new BorderLayout(4, 4));
            final JTextArea textArea = new ReportTextArea(hexdump);
            final Font oldFont = textArea.getFont();
            // Keeps the area's current font size, or 12 when it has no font, but switches to a
            // monospaced face so the hex columns line up.
            final int size = oldFont != null ? oldFont.getSize() : 12;
            textArea.setFont(new Font("Monospaced", Font.PLAIN, size));
            panel.add(new JScrollPane(textArea), BorderLayout.CENTER);
            // The intro label is formatted with the byte count.
            panel.add(new JLabel(I18n.format(I18N_TAG_DATA_INTRO, data.length)), BorderLayout.NORTH);
            return panel;
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_DATA);
        }
    }

    /**
     * Takes its children from the report's ErrorInfo when there is one, one ExtraInfoNode per
     * entry; otherwise it makes one InfoNode per key and value of the object extra map.
     */
    private static class ExtraTopNode extends GroupNode {
        public ExtraTopNode(@NotNull TreeNode parent, @NotNull BugReport bugReport) {
            super(parent);

            final ReadErrorHandler.ErrorInfo errorInfo = bugReport.getErrorInfo();
            if (errorInfo != null) {
                for (final ReadErrorHandler.ExtraInfo extraInfo : errorInfo.getExtraInfo()) {
                    subNodes.add(new ExtraInfoNode(this, extraInfo));
                }
            } else {
                for (Map.Entry<String, String> entry : bugReport.getObjectExtra().entrySet()) {
                    subNodes.add(new InfoNode(this, entry.getKey(), entry.getValue()));
                }
            }
        }

        @Nullable
        public JComponent createInfo() {
            return null;
        }

        @Override
        public String toString() {
            return I18n.getString(I18N_TAG_EXTRA);
        }
    }

    private static class ExtraInfoNode extends LeafNode {
        @NotNull
        private final ReadErrorHandler.ExtraInfo extraInfo;

        public ExtraInfoNode(@NotNull TreeNode parent, @NotNull ReadErrorHandler.ExtraInfo extraInfo) {
            super(parent);
            this.extraInfo = extraInfo;
        }

        @Nullable
        public JComponent createInfo() {
            // Each ExtraInfo builds its own display, so its type decides what is shown.
            return extraInfo.createDataDisplay();
        }

        @Override
        public String toString() {
            // The tree label is the extra info's localized description.
            return extraInfo.getLocalizedDescription();
        }
    }

    private static class InfoNode extends LeafNode {
        @NotNull
        private final String description;
        @NotNull
        private final String data;

        /**
         * The description becomes the tree label and the data the text shown on selection.
         */
        public InfoNode(@NotNull TreeNode parent, @NotNull String description, @NotNull String data) {
            super(parent);
            this.description = description;
            this.data = data;
        }

        @Nullable
        @Override
        public JComponent createInfo() {
            return new JScrollPane(new ReportTextArea(data));
        }

        @Override
        public String toString() {
            return description;
        }
    }

}
