/*
 * Contract for hatch boundary paths: path-type flags, copying under a copy context, a Java2D
 * shape, and drawing under a transform.
 */
package de.torrino.ac.database;

import java.awt.Shape;

import unnamed.BoundingBox;
import unnamed.DxfHandler;
import unnamed.EnumFlags;
import unnamed.Transform3D;

public interface BoundedEntity
      extends NodeCollector, DxfHandler
{
   EnumFlags<BoundaryPathFlag> getBoundaryType();

   BoundedEntity copyWith(CopyContext ctx);

   Shape getShape();

   void drawBoundary(BoundingBox b, Transform3D t);
}
