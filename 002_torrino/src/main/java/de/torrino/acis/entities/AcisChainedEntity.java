package de.torrino.acis.entities;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Interface for chained entities.
 *
 * @param <T> the implementing class
 */
public interface AcisChainedEntity<T> {

    /**
     * Returns the next entity linked to this object in a chained relationship.
     *
     * @return the entity chained to this element, or {@code null}
     */
    @SuppressWarnings("unused")
    @Nullable
    T getNext();

    /**
     * Processes the chain of {@link #getNext()} for this entity.
     * Stops when the chain ends or returns to the initial entity.
     *
     * @param <U>      the specific entity type to iterate
     * @param entity   the initial entity
     * @param consumer the consumer for the entities
     */
    static <U extends AcisChainedEntity<U>> void consumeChain(@Nullable U entity, @NotNull Consumer<? super U> consumer) {
        U iterator = entity;
        while (iterator != null) {
            consumer.accept(iterator);
            iterator = iterator.getNext();
            // Identity comparison ends a circular chain once it returns to the start entity.
            // Chains must end either in null or at the start entity.
            if (iterator == entity) break;
        }
    }

    /**
     * Processes the chain of {@link #getNext()} for this entity, stopping when the predicate returns {@code false}.
     *
     * @param <U>      the specific entity type to iterate
     * @param entity   the initial entity
     * @param consumer the consumer for the entities
     * @return {@code true} when the whole chain was processed, {@code false} otherwise
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    static <U extends AcisChainedEntity<U>> boolean consumeChainWithAbort(@Nullable U entity, @NotNull Predicate<? super U> consumer) {
        U iterator = entity;
        while (iterator != null) {
            // The predicate sees the current entity before advancing, so a false result stops the
            // walk with that entity as the last one processed.
            if (!consumer.test(iterator)) return false;
            iterator = iterator.getNext();
            if (iterator == entity) break;
        }
        return true;
    }

    /**
     * Returns the chained entities belonging to the initial one as {@link List}.
     *
     * @param <U>     the specific entity type to iterate
     * @param element the initial entity
     * @return the requested {@link List}
     * @deprecated Use {@link #chainAsList(AcisChainedEntity)} instead.
     * @see #chainAsList(AcisChainedEntity)
     */
    @Deprecated
    @NotNull
    static <U extends AcisChainedEntity<U>> List<U> toList(@Nullable U element) {
        return chainAsList(element);
    }

    /**
     * Returns the chained entities belonging to the initial one as {@link List}.
     *
     * @param <U>     the specific entity type to iterate
     * @param element the initial entity
     * @return the requested {@link List}
     */
    @NotNull
    static <U extends AcisChainedEntity<U>> List<U> chainAsList(@Nullable U element) {
        // The shared empty list is immutable, so callers must not add to the result when no
        // element is given.
        if (element == null) return Collections.emptyList();
        final ArrayList<U> result = new ArrayList<>();
        consumeChain(element, result::add);
        // This drops spare capacity, since the list is usually kept and not extended.
        result.trimToSize();
        return result;
    }

    /**
     * Returns an {@link Iterable} for the series of entities linked to the initial one.
     *
     * @param <U>         the specific entity type to iterate
     * @param startEntity the initial entity
     * @return the requested {@link Iterable}
     */
    @NotNull
    static <U extends AcisChainedEntity<U>> Iterable<U> chainAsIterable(@Nullable U startEntity) {
        // Each call to iterator() starts again at startEntity, so the Iterable can be traversed
        // repeatedly.
        return () -> new Iterator<U>() {
            private U nextEntity = startEntity;

            @Override
            public boolean hasNext() {
                return nextEntity != null;
            }

            @Override
            public U next() {
                if (nextEntity == null) {
                    // This follows the Iterator contract for calling next past the end.
                    throw new NoSuchElementException("No more entities to iterate over!");
                }
                U current = nextEntity;
                nextEntity = current.getNext();
                // Reaching the start entity again marks the end of a circular chain, the same rule
                // as consumeChain.
                if (nextEntity == startEntity) nextEntity = null;
                return current;
            }
        };
    }
}
