package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.EnumFlags;
import unnamed.Point2;

/**
 * Base class of the vertices with a 3D position: vertices of 3D polylines and of polygon and
 * polyface meshes.
 *
 * @param <T> the vertex class
 */
public abstract class VertexElement<T extends VertexElement<T>> extends AbstractVertex<T, Point2> {

    /**
     * Creates a vertex at the origin.
     *
     * @param document the document
     * @param type the vertex type
     */
    protected VertexElement(Document document, EnumFlags<VertexType> type) {
        this(document, Point2.ORIGIN, type);
    }

    /**
     * Creates a vertex at the given position.
     *
     * @param document the document
     * @param position the position, copied
     * @param type the vertex type
     */
    protected VertexElement(Document document, Point2 position, EnumFlags<VertexType> type) {
        super(document, position, type);
    }
}
