package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.List;

/**
 * An entity which represents an <i>AutoCad Leader</i>.
 * A <i>Leader</i> is an arrowhead attached to a line or -curve.  It can
 * extended, for example, by a horizontal line (<i>hookline</i>).
 */
public interface Leader {

	/**
	 * Test if leader has vertices.
	 * @return <code>true</code> if it has vertices, <code>false</code> if not.
	 */
	boolean hasVertices();

	/**
	 * Test if there is a hook line.
	 * @return <code>true</code> if there is a hook line, <code>false</code> otherwise.
	 */
	boolean hasHookline();

	/**
	 * Determine if leader has vertices and is a spline path.
	 * @return <code>true</code> if vertices form a spline path, <code>false</code> otherwise.
	 */
	boolean isSplinePath();

	/**
	 * Test if hook line direction is horizontal.
	 * @return <code>true</code> if horizontal, <code>false</code> otherwise
	 */
	boolean isHooklineDirHorizontal();

	/**
	 * Test for arrowhead.
	 * @return <code>true</code> if there is an arrowhead, <code>false</code> otherwise.
	 */
	boolean hasArrowHead();

	/**
	 * Get vertices.  If there are no vertices, the list is empty.
	 * @return the vertex list, may not be <code>null</code>.
	 */
	@NotNull
	List<IPoint3D> getVertices();

	/**
	 * Get the horizontal direction.
	 * @return the horizontal direction vector
	 */
	@NotNull
	IVector3D getHorizontalDirection();

	/**
	 * Get the block used as arrowhead.
	 * @return arrowhead block, or <code>null</code> if there is none.
	 */
	@Nullable
	AcBlock getArrowHeadBlock();

	/**
	 * Return the effective size of the arrow.
	 * @return the arrow size
	 */
	double getEffectiveArrowSize();

}
