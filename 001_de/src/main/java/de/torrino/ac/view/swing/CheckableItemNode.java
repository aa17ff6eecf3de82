package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import unnamed.ColorCache;
import unnamed.LayerChangeListener;
import unnamed.LayerRegistry;

/**
 * Describes a {@code Flag} in a form understood by the {@link LayerListController}.
 */
class CheckableItemNode extends AbstractCheckNode implements LayerItem, LayerChangeListener
{
	/**
	 * Creates a new instance of CheckableItemNode
	 *
	 * @param tc  the owning controller.
	 * @param src the layer reference.
	 */
	public CheckableItemNode(final LayerListController tc, final Flag src)
	{
		super(tc, src.getDescription());
		owner = tc;

		item = src;
	}

	final LayerListController owner;
	private final Flag item;

	@Override
	public boolean getAllowsChildren()
	{
		// Item nodes are always leaves.
		return false;
	}

	/**
	 * Returns whether the node is visible.
	 *
	 * @return <CODE>true</CODE>, if the node is visible.
	 */
	@Override
  public Boolean getVisible()
	{
		// The state comes from the layer list, not from the flag's own style.
		return owner.layerList.resolve(item).isVisible();
	}

	/**
	 * Sets the child node to the new visibility state.
	 *
	 * @param b <CODE>true</CODE> for visible, and <CODE>false</CODE> for hidden nodes.
	 */
	@Override
	public void setVisible(final boolean b)
	{
		final boolean oldVal = owner.layerList.resolve(item).isVisible();

		if (oldVal != b)
		{
			// Attaches only on an actual change, keeping the frozen part of the resolved layer state.
			final boolean frozen = owner.layerList.resolve(item).isFrozen();
			owner.layerList.attachLayer(item, LayerVisibility.fromFlags(b, frozen));
		}
	}

	/**
	 * Returns <CODE>true</CODE>, if the node is frozen.
	 *
	 * @return <CODE>true</CODE>, if the node is frozen.
	 */
	@Override
	public Boolean getFrozen()
	{
		return owner.layerList.resolve(item).isFrozen();
	}

	/**
	 * Sets the child node to the new frozen state.
	 *
	 * @param b <CODE>true</CODE> for frozen, and <CODE>false</CODE> for unfrozen nodes.
	 */
	@Override
	public void setFrozen(final boolean b)
	{
		final boolean oldVal = owner.layerList.resolve(item).isFrozen();
		if (oldVal != b)
		{
			// Attaches only on an actual change, keeping the visible part of the resolved layer state.
			final boolean visible = owner.layerList.resolve(item).isVisible();
			owner.layerList.attachLayer(item, LayerVisibility.fromFlags(visible, b));
		}
	}

	@Override
	public void layerPropertyChanged(final LayerRegistry source, final Flag lr, final LayerVisibility flagValue)
	{
		// Identity comparison: only this node's own flag matters. Ancestors are refreshed too,
		// because their tri-state is derived from their children.
		if (item == lr)
		{
			final CheckTreeModel model = (CheckTreeModel) owner.getModel();
			model.nodeChanged(this);
			TreeNode parent = getParent();
			while (parent != null)
			{
				model.nodeChanged(parent);
				parent = parent.getParent();
			}
		}
	}

	@Override
	public void layersChanged(final LayerRegistry source)
	{
	}

	@Override
	public String getName()
	{
		return String.format("<html><b>%s</b> (%s)", item.getName(), item.getVisibility().getDisplayName());
	}

	/**
	 * Returns an icon of the layer colour, if visibility indicators
	 * are used, and <CODE>null</CODE> otherwise.
	 *
	 * @return An icon
	 */
	@Override
	public Icon getIcon()
	{
		// Without visibility icons the row shows no icon at all.
		return owner.showVisibilityIcons
				? ColorCache.createIcon(item.getColor(), owner.iconSet, owner.showFrozenIcons)
				: null;
	}

	@Override
	public Object clone()
	{
		// A fresh node with the same owner and flag, without parent or row component.
		return new CheckableItemNode(owner, item);
	}

	@Override
  public boolean isEditable()
	{
		return false;
	}

	@Override
  public boolean isSelected()
	{
		return false;
	}

	@Override
  public void setSelected(final boolean enabled)
	{
		// Item nodes cannot be expanded, so this always throws.
		throw new de.torrino.autocad.CadRuntimeException("Don't call expanded here!");
	}

	@Override
  public Iterator<LayerItem> getChildren()
	{
		// Returns null rather than an empty iterator; callers must check for null.
		return null;
	}

	@Override
	public Flag getFlag()
	{
		return item;
	}
}
