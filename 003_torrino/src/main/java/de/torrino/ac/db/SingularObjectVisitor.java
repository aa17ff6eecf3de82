package de.torrino.ac.db;

import de.torrino.annotation.NotNull;

import java.util.HashSet;
import java.util.Set;

/**
 * Abstract base class for object visitors who want to visit each object only once.
 */
public abstract class SingularObjectVisitor implements AcObjectVisitor {

    /**
     * The objects that have _already_ been visited.
     */
    private final Set<AcHandle> alreadyVisitedObjects = new HashSet<AcHandle>();

    /**
     * Checks, if the object should be visited.
     *
     * <p>
     * Invoke this method from the {@link AcObjectVisitor} methods to find out, whether the given
     * object should be visited for real.</p>
     *
     * <p>
     * Calling the method will cause the object to be remembered as "visited", so calling this method for
     * an already visited object will return {@code false}.</p>
     *
     * @param object the object in question.
     * @return {@code true} for first-time visitors and {@code false} otherwise.
     */
    protected boolean checkVisit(@NotNull final AcObject<?> object) {
        // Visits are tracked by handle rather than by object identity, so two instances with the
        // same handle count as one object.
        final AcHandle objHandle = object.getHandle();
        // A plain contains/add pair with no locking, so one visitor should not be shared between
        // threads.
        if (!this.alreadyVisitedObjects.contains(objHandle)) {
            this.alreadyVisitedObjects.add(objHandle);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forgets the visits so far.
     */
    protected void reset() {
        // Call this before reusing the visitor for a new pass, otherwise objects seen in the
        // earlier pass are skipped.
        this.alreadyVisitedObjects.clear();
    }
}
