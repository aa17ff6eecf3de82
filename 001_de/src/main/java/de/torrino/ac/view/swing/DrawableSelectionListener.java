/*
 * Reacts to tree selection changes by turning the newly selected node's spatial node into a data
 * object through TreeBuilder. It hands that object to the panel's detail view with the node's
 * document and key, plus two values built from the selected path. It clears the detail view when
 * no data object results.
 */
package de.torrino.ac.view.swing;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.LayerRecord;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import unnamed.Clip;

/**
 * Shows the details of the selected drawable tree node in the panel's detail view.
 */
class DrawableSelectionListener implements TreeSelectionListener {
    final TreeBuilder context;

    DrawableSelectionListener(DrawableTreePanel panel, TreeBuilder context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        final TreePath selecedPath = e.getNewLeadSelectionPath();

        // A null lead path, as when the selection is cleared, leaves the detail view unchanged.
        if (selecedPath != null)
        {
          DrawableTreeNode node = (DrawableTreeNode) selecedPath.getLastPathComponent();

          if (node != null)
          {
            DbObject header = context.toDataObject(node.getSpatial());

            if (header != null)
            {
              Document doc = node.getDrawable();
              LayerRecord key =node.getKey();

              // The path count includes the root. Example: for root → A → B the count is 3, and
              // the loop below collects A and B.
              int idx = selecedPath.getPathCount();

              final List<DrawableTreeNode> pathToRoot = new ArrayList<DrawableTreeNode>(idx);
              // Index 0 is the root, so the list holds only the nodes from the top level down to
              // the selection.
              for (int i = 1 /* Skip root node! */; i < idx; ++i)
              {
                pathToRoot.add(((DrawableTreeNode) selecedPath.getPathComponent(i)));
              }

              // Both builder calls receive the same path list; their results become the third and
              // fourth setData arguments.
              Clip clip = context.buildTree(doc, pathToRoot);
              Colour col = context.buildDocument(doc, pathToRoot);

              panel.detailPanel.setData(doc, header,
                                  col,
                                  clip, key);
            }
            else
              panel.detailPanel.clear();
          }
          else
            panel.detailPanel.clear();
        }
    }
    final DrawableTreePanel panel;
}
