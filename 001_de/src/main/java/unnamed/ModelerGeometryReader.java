package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Solid3dEntity;

/**
 * Simple {@link ObjectResolver} that passes the resolved handle on to
 * a {@link Solid3dEntity} as its shape data.
 */
class ModelerGeometryReader implements ObjectResolver {
  final Solid3dEntity solid;
  final Solid3dLoader loader;

  ModelerGeometryReader(Solid3dLoader _loader, Solid3dEntity t) {
    loader = _loader;
    solid = t;
  }

  @Override
  public void resolve(Handle handle) {
    // Replaces any earlier shape data with the resolved handle.
    solid.setShapeData(handle);
  }
}
