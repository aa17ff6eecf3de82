package de.torrino.ac.view.standard.spatial;

import javax.swing.DefaultComboBoxModel;

import unnamed.ClearEvent;

/**
 * Combo box model of the items of a {@link SpatialOwner}: selecting an item shows it.
 */
class ItemComboModel extends DefaultComboBoxModel<SpatialViewHandler>
{
    private final SpatialOwner owner;

    ItemComboModel(SpatialOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public void setSelectedItem(Object item)
    {
        super.setSelectedItem(item);
        // A choice made in the combo box goes to the owner so the item is shown. The owner's add
        // returns early for the selected item, which ends the call coming back through
        // setSelectedItem.
        if (item instanceof ClearEvent) {
            owner.add((ClearEvent) item);
        }
    }
}
