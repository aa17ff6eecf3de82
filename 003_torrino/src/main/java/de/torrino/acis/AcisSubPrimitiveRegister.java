package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * This interface defines a register that keeps track of sub primitives in
 * ACIS entities
 */
public interface AcisSubPrimitiveRegister {

    /**
     * Registers a sub primitive and returns an index value for it
     * @param subPrimitive the subPrimitive that cannot be bound to the container for later resolution
     * @return the new index value
     */
    int registerSubPrimitive(@NotNull AcisTaggedObject subPrimitive);
}
