package de.torrino.acis;

import de.torrino.annotation.NotNull;

/**
 * This interface defines a resolver that resolves the sub primitives in
 * ACIS entities
 */
public interface AcisSubPrimitiveResolver {

    /**
     * Returns the sub primitive for a certain index value
     * @param index the index value that indicates a sub primitive
     * @param clazz the expected class of the sub primitive
     * @param <T> the class of the sub primitive
     * @return the resolved sub primitive
     * @throws AcisException in case of an error during resolution
     */
    @NotNull <T extends AcisTaggedObject> T getSubPrimitive(final int index, final @NotNull Class<T> clazz) throws AcisException;

    /**
     * Registers a sub primitive for later resolution
     * @param subPrimitive the subPrimitive that cannot be bound to the container for later resolution
     */
    void registerNextSubPrimitive(@NotNull AcisTaggedObject subPrimitive);
}
