package de.torrino.ac.db;

import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;

/**
 * A text or multi-like entity to which an annotation object context data with multiple scales may be attached.
 */
public interface AnnotativeTextEntity<E extends AcEntity<E> & ComplexTextEntity> extends ComplexTextEntity {
    /**
     * The annotation scale setups attached to this object.
     *
     * @return the setups for all annotation scales.
     *         May return {@code null} if no scale-specific setup is present
     */
    @Nullable
    Countable<AcEntity.AnnotationScaleSetup<E, ComplexTextEntity>> getAnnotationScaleSetups();
}
