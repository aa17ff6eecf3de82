package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.function.Consumer;

/**
 * A (functional) interface that is called after an entity has been read in. Binds an entity to something that wants to point
 * to it, like an {@link AcisEntity} relation.
 */
public interface AcisEntityBinder {
    /**
     * The entity may be null.
     */
    void bindEntity(@Nullable final AcisEntity entity) throws AcisException;

    @NotNull
    static <T extends AcisEntity> AcisEntityBinder typed(@NotNull final Class<T> filterClass, @NotNull final Consumer<T> callback) {
        // The callback gets whatever AcisEntity.entityAs returns for the filter class, so it has
        // to handle that result for null or mismatched entities.
        return entity -> callback.accept(AcisEntity.entityAs(entity, filterClass));
    }
}
