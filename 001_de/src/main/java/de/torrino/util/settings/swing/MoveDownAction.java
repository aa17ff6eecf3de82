/*
 * Moves the selected list entry one row down by swapping it with the next row; with nothing
 * selected the index passed is -1.
 */
package de.torrino.util.settings.swing;

import java.awt.event.ActionEvent;

import de.torrino.gimmicks.swing.I18nAction;

class MoveDownAction extends I18nAction
{
final ListEditorPanel owner;

    MoveDownAction(ListEditorPanel owner, String baseKey)
    {
        super(baseKey);
        this.owner = owner;
    }

public void actionPerformed(ActionEvent e)
{
    final int idx = owner.list.getSelectedIndex();
    owner.swap(idx, idx + 1);
}

protected Object clone() throws CloneNotSupportedException
{
    return super.clone();
}
}
