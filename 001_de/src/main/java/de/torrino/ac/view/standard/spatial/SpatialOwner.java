package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.spatial.NodeSpec;
import de.torrino.ac.model.standard.spatial.SpatialNode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import unnamed.ClearEvent;
import unnamed.ClearListener;
import unnamed.DrawingView;
import unnamed.ItemManager;
import unnamed.Quaternion;
import unnamed.Transforms;
import unnamed.Vector3DMutable;

/**
 * The views a projection view offers: the standard orientations and every model, layout, view
 * and viewport configuration of its models, as far as the flags given at construction allow.
 * Choosing an item shows it in the view.
 */
public class SpatialOwner implements ItemManager
{
    /** the view the items are shown in */
    final ProjectionView view;
    private final int flags;
    private final List<SpatialViewHandler> items = new ArrayList<SpatialViewHandler>();
    private final ItemComboModel model = new ItemComboModel(this);
    private final List<ClearListener> listeners = new LinkedList<ClearListener>();
    private ClearEvent selected;

    /**
     * Creates the item list of a view.
     *
     * @param view  the view
     * @param flags the kinds of items offered, see {@link SpatialViewHandler#isFlagSet(int)}
     */
    public SpatialOwner(ProjectionView view, int flags)
    {
        this.view = view;
        this.flags = flags;
        view.getWindow().setToolListener(new ModelChangeListener(this));
        // Fills the items before the owner is first used.
        revalidate();
    }

    /**
     * Collects the items again from the models the view holds and tells the listeners.
     */
    void revalidate()
    {
        items.clear();
        // The last argument is a distinct power of two for each orientation, from 2 to 1024; add
        // keeps an item only if isFlagSet(flags) holds.
        add(new ViewThumbnail(this, "vmVIEW_3TOP", orientation(0, 0, 1), 2));
        add(new ViewThumbnail(this, "vmVIEW_3BOTTOM", orientation(0, 0, -1), 4));
        add(new ViewThumbnail(this, "vmVIEW_3LEFT", orientation(-1, 0, 0), 8));
        add(new ViewThumbnail(this, "vmVIEW_3RIGHT", orientation(1, 0, 0), 16));
        add(new ViewThumbnail(this, "vmVIEW_3FRONT", orientation(0, -1, 0), 32));
        add(new ViewThumbnail(this, "vmVIEW_3BACK", orientation(0, 1, 0), 64));
        add(new ViewThumbnail(this, "vmVIEW_3SWISO", orientation(-1, -1, 1), 128));
        add(new ViewThumbnail(this, "vmVIEW_3SEISO", orientation(1, -1, 1), 256));
        add(new ViewThumbnail(this, "vmVIEW_3NWISO", orientation(-1, 1, 1), 512));
        add(new ViewThumbnail(this, "vmVIEW_3NEISO", orientation(1, 1, 1), 1024));
        for (NodeSpec spec : view.getModelItems()) {
            add(spec.getModelSpace());
            add(spec.getPaperSpace());
            for (SpatialNode node : spec.getChildren()) {
                add(node);
            }
        }
        // The combo model is rebuilt from the new item list.
        model.removeAllElements();
        for (SpatialViewHandler item : items) {
            model.addElement(item);
        }
        // Passes the old instance itself, so add sees it as already selected and does not attach
        // it again.
        if (selected != null && items.contains(selected)) {
            model.setSelectedItem(selected);
        }
        // Notifies a copy, so a listener may add or remove listeners while it is being called.
        for (ClearListener listener : new ArrayList<ClearListener>(listeners)) {
            listener.onChange();
        }
    }

    private void add(SpatialNode node)
    {
        // A model without this space, or a null child, adds no item.
        if (node != null) {
            add(new SpatialItem(node));
        }
    }

    private void add(SpatialViewHandler item)
    {
        if (item.isFlagSet(flags)) {
            items.add(item);
        }
    }

    /**
     * The orientation looking from the given direction towards the origin.
     */
    private static Quaternion orientation(double x, double y, double z)
    {
        return Quaternion.fromMatrix(Transforms.axisRotation(new Vector3DMutable(x, y, z)));
    }

    /**
     * Goes back to the start view of the current model.
     */
    @Override
    public void reload()
    {
        view.resetView();
    }

    @Override
    public ComboBoxModel<? extends ClearEvent> getModel()
    {
        return model;
    }

    /**
     * Shows the given item in the view and makes it the selected one.
     */
    @Override
    public void add(ClearEvent item)
    {
        // Items that are not SpatialViewHandlers are ignored, and so is the item already selected.
        // selected is set before the model is updated, so the call back from ItemComboModel
        // returns at once.
        if (item instanceof SpatialViewHandler && item != selected) {
            selected = item;
            ((SpatialViewHandler) item).attachTo(view);
            // Skipped when the call came from the combo box itself.
            if (model.getSelectedItem() != item) {
                model.setSelectedItem(item);
            }
            for (ClearListener listener : new ArrayList<ClearListener>(listeners)) {
                listener.onItemChanged(item);
            }
        }
    }

    @Override
    public ClearEvent getSelected()
    {
        return selected;
    }

    @Override
    public ClearEvent[] getItems()
    {
        // Returns a new array; changing it does not change the list.
        return items.toArray(new ClearEvent[items.size()]);
    }

    @Override
    public DrawingView getView()
    {
        return view;
    }

    @Override
    public void addListener(ClearListener listener)
    {
        // A listener added twice is still notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ClearListener listener)
    {
        listeners.remove(listener);
    }
}
