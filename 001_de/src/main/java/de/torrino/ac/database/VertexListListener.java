/*
 * Keeps each vertex's owner in step with its place in Polyline2d's vertex list: set when added,
 * cleared when removed.
 */
package de.torrino.ac.database;

// listen to vertex changes
class VertexListListener implements ObjectSetListener<Vertex2d>
{
	final Polyline2d owner;

	VertexListListener(Polyline2d owner)
	{
		this.owner = owner;
	}

	@Override
	public void onAdded(ObjectSet<? extends Vertex2d> groupEvent, Vertex2d item)
	{
		item.setOwner(owner);
	}

	@Override
	public void onRemoved(ObjectSet<? extends Vertex2d> groupEvent, Vertex2d item)
	{
		item.setOwner(null);
	}

	@Override
	public void onReplaced(ObjectSet<? extends Vertex2d> groupEvent, Vertex2d oldItem, Vertex2d item)
	{
		oldItem.setOwner(null);
		item.setOwner(owner);
	}

	@Override
	public Object getKey()
	{
		return owner;
	}
}
