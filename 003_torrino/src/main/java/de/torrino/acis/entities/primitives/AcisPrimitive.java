package de.torrino.acis.entities.primitives;

import de.torrino.acis.AcisObject;
import de.torrino.acis.entities.AcisPropertyProvider;
import de.torrino.acis.entities.NamedReference;
import de.torrino.annotation.NotNull;

import java.util.Collection;
import java.util.Collections;

/**
 * A primitive, i.e. geometrical stuff.
 */
public interface AcisPrimitive extends AcisPropertyProvider, AcisObject {

   /**
    * Returns the primitives contained in this.
    *
    * @return the contained primitives
    */
   @NotNull
   Collection<NamedReference<AcisPrimitive>> getContainedPrimitives();

   /**
    * Returns the sub-objects referenced by this. Not owned by me, but I need them.
    *
    * @return the referenced sub-primitives
    */
   @NotNull
   Collection<NamedReference<AcisSubObject>> getReferencedSubPrimitives();

   /**
    * Shared empty results for primitives that contain or reference nothing; they are immutable, so
    * callers must not add to them.
    */
   public static final Collection<NamedReference<AcisPrimitive>> NO_CONTAINED_PRIMITIVES = Collections.emptyList();
   public static final Collection<NamedReference<AcisSubObject>> NO_REFERENCED_SUB_PRIMITIVES = Collections.emptyList();

}
