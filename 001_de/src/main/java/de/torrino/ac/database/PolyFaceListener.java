/*
 * Keeps each face record's owner in step with its membership in a polyface mesh's face set. Added
 * records get the mesh, removed ones get null, and a replacement swaps both. The mesh also serves
 * as the listener key.
 */
package de.torrino.ac.database;

class PolyFaceListener implements ObjectSetListener<FaceRecord>
{
  /**
   * The face mesh.
   */
  final PolyFaceMesh mesh;

  PolyFaceListener(PolyFaceMesh mesh)
  {
    this.mesh = mesh;
  }

  @Override
  public void onAdded(ObjectSet<? extends FaceRecord> event, FaceRecord entity)
  {
    entity.setOwner(mesh);
  }

  @Override
  public void onRemoved(ObjectSet<? extends FaceRecord> event, FaceRecord entity)
  {
    entity.setOwner((PolyFaceMesh)null);
  }

  @Override
  public void onReplaced(ObjectSet<? extends FaceRecord> event, FaceRecord oldObject,
    FaceRecord newObject)
  {
    oldObject.setOwner((PolyFaceMesh)null);
    newObject.setOwner(mesh);
  }

  @Override
  public Object getKey()
  {
    return mesh;
  }

}
