/*
 * Leaf whose label is the given name and whose detail view shows the value as scrollable text.
 */
package de.torrino.support.bugreport;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.tree.TreeNode;

class KeyValueNode extends LeafNode {
    public KeyValueNode(TreeNode parent, String name, String value) {
        super(parent);
        this.title = name;
        this.text = value;
    }

    @Override
    public JComponent detailComponent() {
        return new JScrollPane(new ReportTextArea(text));
    }

    @Override
    public String toString() {
        return title;
    }

    private final String title;
    private final String text;
}
