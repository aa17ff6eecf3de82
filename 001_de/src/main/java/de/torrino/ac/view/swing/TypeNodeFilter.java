/*
 * Accepts only ViewNode tree nodes whose objects are non-null and report the type name of the
 * owning FindTypeAction. The name is read from the action on every test.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;

import javax.swing.tree.TreeNode;

import unnamed.Predicate;

class TypeNodeFilter implements Predicate<TreeNode> {

    TypeNodeFilter(FindTypeAction action) {
        this.action = action;
    }

    @Override
    public boolean test(TreeNode treeNode) {
        if (!(treeNode instanceof ViewNode)) {
            return false;
        }
        final DbObject<?> objects = ((ViewNode) treeNode).getObjects();
        // An exact, case-sensitive String.equals match: typeName LINE does not match objects whose
        // type name is Line.
        return (objects != null) && action.typeName.equals(objects.getTypeName());
    }

    final FindTypeAction action;
}
