package de.torrino.ac.view.swing;

import de.torrino.ac.database.Flag;

import java.util.Iterator;

import javax.swing.Icon;

import unnamed.LayerGroup;

/**
 * Describes a {@code LayerGroup} in a form understood by the {@link LayerListController}.
 */
class CheckableGroupNode extends AbstractCheckNode implements LayerItem
{
	/**
	 * Creates a new instance of CheckableGroupNode
	 * @param tc the owning controller.
	 * @param source the layer group.
	 */
	CheckableGroupNode(final LayerListController tc, final LayerGroup source)
	{
		super(tc, source.getGroupName());
		owner = tc;

		this.source = source;
	}

	private final LayerGroup source;
	final LayerListController owner;

	/**
	 * Checks, if the node is visible.
	 *
	 * @return <CODE>true</CODE>, if all the child elements are visible,
	 * <CODE>null</CODE>, if some but not all of them are visible or there are no children, and
	 * <CODE>false</CODE>, if all elements are invisible.
	 */
	@Override
	public Boolean getVisible()
	{
		// Children are scanned from last to first. Any null child, or a mix of true and false,
		// gives null at once, and no children also give null. For example [true, true] gives true
		// and [true, false] gives null.
		Boolean result = null;
		for (int i = getChildCount() - 1; i >= 0; --i)
		{
			final LayerItem node = (LayerItem) getChildAt(i);
			final Boolean childValue = node.getVisible();
			if (childValue == null)
				return null;
			else if (childValue)
			{
				if (result == null || result)
					result = childValue;
				else
					return null;
			}
			else  // !childValue
			{
				if (result == null || !result)
					result = childValue;
				else
					return null;
			}
		}

		return result;
	}

	/**
	 * Sets all child nodes to the new state.
	 *
	 * @param b <CODE>true</CODE> for visible, and <CODE>false</CODE> for hidden nodes.
	 */
	@Override
	public void setVisible(final boolean b)
	{
		// Reference comparison holds because boxed Booleans are the shared TRUE and FALSE
		// instances. A mixed (null) state always differs, so mixed groups are always set.
		if (getVisible() != Boolean.valueOf(b))
		{
			for (int i = getChildCount() - 1; i >= 0; --i)
			{
				((LayerItem) getChildAt(i)).setVisible(b);
			}

			((CheckTreeModel) owner.getModel()).nodeChanged(this);
		}
	}

	/**
	 * Checks, if the node is frozen.
	 *
	 * @return <CODE>true</CODE>, if all the child elements are frozen,
	 * <CODE>null</CODE>, if some but not all of them are frozen or there are no children, and
	 * <CODE>false</CODE>, if all elements are unfrozen.
	 */
	@Override
	public Boolean getFrozen()
	{
		// Same aggregation as getVisible, applied to the locked state.
		Boolean result = null;
		for (int i = getChildCount() - 1; i >= 0; --i)
		{
			final LayerItem node = (LayerItem) getChildAt(i);
			final Boolean childValue = node.getFrozen();
			if (childValue == null)
				return null;
			else if (childValue)
			{
				if (result == null || result)
					result = childValue;
				else
					return null;
			}
			else  // !childValue
			{
				if (result == null || !result)
					result = childValue;
				else
					return null;
			}
		}

		return result;
	}

	/**
	 * Sets all child nodes to the new state.
	 *
	 * @param b <CODE>true</CODE> for frozen, and <CODE>false</CODE> for unfrozen nodes.
	 */
	@Override
	public void setFrozen(final boolean b)
	{
		if (getFrozen() != Boolean.valueOf(b))
		{
			for (int i = getChildCount() - 1; i >= 0; --i)
			{
				((LayerItem) getChildAt(i)).setFrozen(b);
			}

			((CheckTreeModel) owner.getModel()).nodeChanged(this);
		}
	}

	@Override
	public String getName()
	{
		return source.getGroupName();
	}

	@Override
	public Icon getIcon()
	{
		return null;
	}

	public CheckableGroupNode copyNode()
	{
		// The copy has no parent and no children, and it shares the same source group.
		return (CheckableGroupNode) super.clone();
	}

	@Override
	public Object clone()
	{
		final CheckableGroupNode result = copyNode();
		return result;
	}

	@Override
  public boolean isEditable()
	{
		return true;
	}

	@Override
  public boolean isSelected()
	{
		// Selection here stands for the group's opened state.
		return source.isOpened();
	}

	@Override
  public void setSelected(final boolean enabled)
	{
		source.setOpened(enabled);
	}

	@Override
  public Iterator<LayerItem> getChildren()
	{
		return new ChildIterator(this);
	}

	@Override
	public Flag getFlag()
	{
		// Groups carry no flag of their own; callers must handle null.
		return null;
	}
}
