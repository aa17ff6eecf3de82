package de.torrino.vic;

import de.torrino.annotation.NotNull;

/**
 * Collector of {@link Paintable}s.
 */
public interface PaintableCollector {

    /**
     * @param paintable element to add
     */
    void addPaintable(@NotNull Paintable paintable);
}
