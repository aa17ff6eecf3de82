package de.torrino.ac.view.swing;

import de.torrino.gimmicks.swing.I18nAction;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreeNode;

import unnamed.Predicate;

/**
 * Shall search again for the type passed at
 * {@link #setTypeSearch(String,Predicate)}.
 */
public class TypeSearchAgainAction extends I18nAction {

    /**
     * Disabled until setTypeSearch registers a type and a filter.
     */
    TypeSearchAgainAction(DocumentTreePanel owner) {
        super("miTypeSearchAgain");
        this.owner = owner;
        this.setEnabled(false);
    }

    /**
     * If either argument is null, both fields are cleared and the action is disabled. Otherwise
     * the stored name template is re-applied so the label shows the new type.
     */
    public void setTypeSearch(String typeName, Predicate<TreeNode> nodeFilter) {
        if ((typeName == null) || (nodeFilter == null)) {
            this.typeName = null;
            this.nodeFilter = null;
        } else {
            this.typeName = typeName;
            this.nodeFilter = nodeFilter;
            // Putting back the same template triggers the override below, which rebuilds "Name".
            // typeName must therefore already be set by this point.
            this.putValue("i18n.Name", getValue("i18n.Name"));
        }
        this.setEnabled(this.nodeFilter != null);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // The action is enabled only while nodeFilter is non-null.
        final TreeNode node = owner.findNode(nodeFilter);

        if (node == null) {
            Debug.d("Cannot find node of type '%0'!", typeName);
            return;
        }

        owner.select(((ViewNode) node).getObjects());
    }

    /**
     * Sets a value. If the key is {@code i18n.Name},
     * the displayed name is also set, including the searched type.
     *
     * @param key   the key of what to change
     * @param value the new value
     */
    @Override
    public void putValue(String key, Object value) {
        super.putValue(key, value);
        if ("i18n.Name".equals(key)) {
            // value must be non-null here, or toString throws.
            String name = value.toString();
            // Before any type is registered, "???" is filled into the template.
            putValue("Name", I18n.format(getLocale(), name, typeName != null ? typeName : "???"));
        }
    }

    public TypeSearchAgainAction copy() throws CloneNotSupportedException {
        return (TypeSearchAgainAction)super.clone();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    private String typeName;
    private Predicate<TreeNode> nodeFilter;
    final DocumentTreePanel owner;
}
