package de.torrino.ac.db;

import de.torrino.trafo.IPoint2D;

/**
 * A 2D point which is also a vertex with width and bulge.
 * <br>
 *
 */
public interface Vertex2D extends IPoint2D, WideRoundVertex {
}
