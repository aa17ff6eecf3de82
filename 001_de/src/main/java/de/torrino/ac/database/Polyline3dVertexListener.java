/*
 * Keeps each vertex's owner in step with a 3D polyline's vertex set: added vertices and
 * replacements get the polyline as owner, while removed or replaced ones are set to null, old
 * before new.
 */
package de.torrino.ac.database;

class Polyline3dVertexListener implements ObjectSetListener<Vertex3d>
{
    final Polyline3d owner;

    Polyline3dVertexListener(Polyline3d owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAdded(ObjectSet<? extends Vertex3d> event, Vertex3d addedItem)
    {
        addedItem.setOwner(this.owner);
    }

    @Override
    public void onRemoved(ObjectSet<? extends Vertex3d> event, Vertex3d removedItem)
    {
        removedItem.setOwner((AcadEntity) null);
    }

    @Override
    public void onReplaced(ObjectSet<? extends Vertex3d> event, Vertex3d removedItem, Vertex3d newItem)
    {
        removedItem.setOwner((AcadEntity) null);
        newItem.setOwner(this.owner);
    }

    @Override
    public Object getKey()
    {
        return this.owner;
    }
}
