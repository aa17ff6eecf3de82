package de.torrino.ac.db;

import de.torrino.trafo.IPoint3D;

/**
 * A 3D point which is also a vertex with width and bulge.
 * <br>
 *
 */
public interface Vertex3D extends IPoint3D, WideRoundVertex {
}
