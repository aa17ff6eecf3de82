/*
 * Lays out an ErrorSnapshot as a tree of BugReportNode items on the left of a split pane, with a
 * detail panel on the right. TreeSelectionHandler reacts to selection changes. When preferences
 * are given, the divider position comes from a shared preference-backed setting; otherwise a
 * DividerCenterer is queued. saveDivider stores the setting back.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.I18n;

import java.awt.BorderLayout;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import unnamed.ConfigInt;
import unnamed.KeyValueTable;
import unnamed.ObservableSetting;
import unnamed.RestorableSplitPane;

public class BugReportPanel extends JPanel
{
   static
   {
      // we need to load this resource bundle for translations
      I18n.addResourceBundle(BugReportResourceBundle.class.getName());
   }

   /**
    * Shared by all panels; -1 is the default until a value is loaded.
    */
   private static final ObservableSetting divider = new ConfigInt("PP_BUGREPORT_DIVIDER", -1);

   final RestorableSplitPane splitPane = new RestorableSplitPane(JSplitPane.HORIZONTAL_SPLIT);
   private final JTree tree;
   final JPanel detailPanel;

   public BugReportPanel(ErrorSnapshot bugReport, Preferences preferences)
   {
      super(new BorderLayout());
      add(this.splitPane, BorderLayout.CENTER);
      this.tree = new JTree(buildTree(bugReport));
      splitPane.setLeftComponent(this.tree);
      this.detailPanel = new JPanel(new BorderLayout());
      splitPane.setRightComponent(this.detailPanel);

      tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      tree.addTreeSelectionListener(new TreeSelectionHandler(this));

      // expand all nodes
      for (int i = 0; i < tree.getRowCount(); i++) {
         // getRowCount is read again on every pass and grows as rows expand, so children that
         // appear below row i are expanded as well and the whole tree opens.
         tree.expandRow(i);
      }

      // select the root
      tree.setSelectionRow(0);

      if (preferences != null) {
         divider.load(preferences);
         splitPane.restoreDivider(divider, 0.5);
      } else {
         // Without preferences, centring is deferred to a later pass of the event thread instead
         // of running inside the constructor.
         SwingUtilities.invokeLater(new DividerCenterer(this));
      }
   }

   /**
    * Stores the divider position the split pane keeps in the setting; the dialog calls it when it
    * closes.
    */
   public void saveDivider(Preferences preferences)
   {
      divider.save(preferences);
   }

   private TreeNode buildTree(ErrorSnapshot bugReport)
   {
      return new BugReportNode(this, bugReport);
   }

   /**
    * Arguments alternate between key and value. An odd count, for example three objects, gives 3 %
    * 2 == 1 and throws InternalError before any table is built.
    */
   static JComponent createScrollPane(Object... keyValuePairs)
   {
      if (keyValuePairs.length % 2 == 1) {
         throw new InternalError("Need even number of objects");
      }
      KeyValueTable table = new KeyValueTable(new KeyValueTableModel(keyValuePairs));
      return new JScrollPane(table);
   }
}
