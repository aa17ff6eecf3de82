/*
 * Holds the reading shared by entities defined by four corners in a plane. It reads thickness,
 * elevation, four raw 2D corners and an extrusion direction, in that stream order. Repeated
 * trailing corners are collapsed, so the entity ends up with one to four corners. Being abstract,
 * the class leaves creation and the type names to subclasses.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcQuadrilinearBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;

import java.io.IOException;

/**
 * Reader for shapes defined by four corners in a plane.
 *
 * @param <T>   the type this reader creates
 */
abstract class DwgQuadrilinearBaseReader<T extends AcQuadrilinearBase<T>> extends DwgEntityReader<T>
{
    @Override
    public void readEntityData(final @NotNull DwgReader reader,
                               final @NotNull ObjectReadInfo info,
                               final @NotNull T base) throws IOException
    {
        base.setThickness(reader.readBitThickness());
        // The corners carry only 2D coordinates, so the common height comes from this separate
        // elevation.
        base.setElevation(reader.readBitDouble());
        final IPoint2D p1 = reader.readRawPoint2D();
        final IPoint2D p2 = reader.readRawPoint2D();
        final IPoint2D p3 = reader.readRawPoint2D();
        final IPoint2D p4 = reader.readRawPoint2D();
        // repeated trailing corners reduce the number of corners
        if (p4.equals(p3))
        {
            // Only equal trailing corners are collapsed. Corners (0,0),(1,0),(1,0),(1,0) give two
            // corners, while equal p1 and p2 followed by distinct p3 and p4 keep all four.
            if (p3.equals(p2))
            {
                if (p2.equals(p1))
                {
                    base.setCorners(p1);
                }
                else
                {
                    base.setCorners(p1, p2);
                }
            }
            else
            {
                base.setCorners(p1, p2, p3);
            }
        }
        else
        {
            base.setCorners(p1, p2, p3, p4);
        }
        // The extrusion follows the corners in the stream, so it must be read last.
        base.setUpward(reader.readBitExtrusion());
    }
}
