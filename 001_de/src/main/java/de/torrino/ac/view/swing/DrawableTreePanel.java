/*
 * Shows the drawables of a DrawingView as a tree above a detail panel. A single ChildListNode root
 * is reused throughout: rebuildTree clears it, adds one child per document/node pair, and
 * reinstalls it as the model root, while clearTree installs it empty. setDocument moves this
 * panel's layer-manager subscription from the old view to the new one and rebuilds the tree from
 * the new view's visible elements. Both listener callbacks rebuild the tree in the same way, and
 * selections are handled by DrawableSelectionListener using the given TreeBuilder.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.model.standard.spatial.Node;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import unnamed.ClearEvent;
import unnamed.ClearListener;
import unnamed.ConfigInt;
import unnamed.DrawingView;
import unnamed.ObservableSetting;
import unnamed.SortPair;

/**
 * A panel with a tree of the drawables in the current drawing
 * and a detail view below it.
 */

public class DrawableTreePanel extends JPanel implements ClearListener
{
  private static final ObservableSetting splitPosKey = new ConfigInt("DRAWABLE_TREE_SPLITPIS", -1);
  private static final DefaultMutableTreeNode emptyRoot = new DefaultMutableTreeNode("", false);

  private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  private final DefaultTreeModel treeModel;
  final PickTablePanel detailPanel;
  private final ChildListNode rootNode;

  private DrawingView document;

  public DrawableTreePanel(final TreeBuilder builder)
  {
    super(new BorderLayout());
    add(splitPane, BorderLayout.CENTER);

    // Starts on the shared empty leaf root, which is replaced when clearTree or rebuildTree
    // installs rootNode.
    treeModel = new DefaultTreeModel(emptyRoot);
    final JTree tree = new JTree(treeModel);
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);

    rootNode = new ChildListNode();

    detailPanel = new PickTablePanel(true);
    splitPane.setTopComponent(new JScrollPane(tree));
    splitPane.setBottomComponent(detailPanel);

    tree.addTreeSelectionListener(new DrawableSelectionListener(this, builder));
  }

  public void rebuildTree(final Iterable<SortPair<Document, Node>> elements)
  {
    rootNode.clearChildren();

    for (final SortPair<Document, Node> pair : elements)
    {
      rootNode.addChild(pair.first, pair.second);
    }

    // setRoot is called even when rootNode is already the root, because DefaultTreeModel.setRoot
    // fires a structure change that makes the JTree reload its children.
    treeModel.setRoot(rootNode);
  }

  public void clearTree()
  {
    rootNode.clearChildren();
    treeModel.setRoot(rootNode);
  }

  public void setDocument(final DrawingView document)
  {
    // Unsubscribes from the previous view first; otherwise its layer changes would keep triggering
    // rebuilds.
    if (this.document != null)
      this.document.getLayerManager().removeListener(this);

    this.document = document;

    if (document != null)
    {
      document.getLayerManager().addListener(this);
      rebuildTree(document.getVisibleElements());
    }
    else
      clearTree();
  }

  @Override
  public void onItemChanged(ClearEvent e)
  {
    // The listener is registered only by setDocument, and only for a non-null document, so
    // document is set whenever this callback arrives.
    rebuildTree(document.getVisibleElements());
  }

  @Override
  public void onChange()
  {
    rebuildTree(document.getVisibleElements());
  }

}
