/*
 * Declares an entity collection that supports adding and removing entities, indexed and read-only
 * access, and applying a bounding box and transform to each member. It also counts members by type
 * name, optionally including nested groups scaled by a multiplier.
 */
package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.Transform3D;

/**
 * A {@code EntityGroup} implements a collection of {@link AcadEntity entities}.
 */
public interface EntityGroup<T extends AcadEntity<?>> extends EntityHost, ObjectSet<T> {

    @Override
    boolean add(AcadEntity<?> e);

    boolean removeEntity(T object);

    int size2();

    T get(int index);

    void applyTo(BoundingBox box, Transform3D ex, ReferenceLoadMode mode);

    Collection<T> getReadOnlyItems();

    Collection<Node> getTallies(boolean details);

    Collection<Node> getTalliesFor(Document document, boolean details);

    void accumulateTallies(EntityCounter list, Document document, int multiplier);

}
