package de.torrino.acis.entities.primitives;

import de.torrino.acis.entities.AcisPropertyProvider;
import de.torrino.acis.entities.NamedReference;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Collections;

/**
 * A sub-object, i.e. some interface stuff that owns primitives.
 */
public interface AcisSubObject extends AcisPropertyProvider {

   /**
    * Shared immutable empty results for sub-objects that own nothing; callers must not modify
    * them.
    */
   public static final Collection<NamedReference<AcisPrimitive>> NO_OWNED_PRIMITIVES = Collections.emptyList();
   public static final Collection<NamedReference<AcisSubObject>> NO_OWNED_SUB_OBJECTS = Collections.emptyList();

   /**
    * Returns the primitives owned by this. No re-used stuff.
    *
    * @return the owned primitives
    */
   @NotNull
   Collection<NamedReference<AcisPrimitive>> getOwnedPrimitives();

   /**
    * Returns the sub-primitives owned by this. No re-used stuff.
    *
    * @return the owned sub-primitives
    */
   @NotNull
   Collection<NamedReference<AcisSubObject>> getOwnedSubObjects();
}
