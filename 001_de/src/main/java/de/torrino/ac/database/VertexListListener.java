package de.torrino.ac.database;

// listen to vertex changes
class VertexListListener implements StyleListener<Vertex2>
{
	final Attribute2 owner;

	VertexListListener(Attribute2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onAdded(StyleEvent<? extends Vertex2> groupEvent, Vertex2 item)
	{
		// Keeps the vertex owner in step with list membership: added vertices get the polyline,
		// removed ones get null.
		item.setOwner(owner);
	}

	@Override
	public void onRemoved(StyleEvent<? extends Vertex2> groupEvent, Vertex2 item)
	{
		item.setOwner(null);
	}

	@Override
	public void onReplaced(StyleEvent<? extends Vertex2> groupEvent, Vertex2 oldItem, Vertex2 item)
	{
		// On replacement the old vertex is detached before the new one is attached.
		oldItem.setOwner(null);
		item.setOwner(owner);
	}

	@Override
	public Object getKey()
	{
		return owner;
	}
}
