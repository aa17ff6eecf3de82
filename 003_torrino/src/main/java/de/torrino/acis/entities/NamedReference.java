package de.torrino.acis.entities;

import de.torrino.acis.AcisTaggedObject;
import de.torrino.acis.entities.primitives.AcisPrimitive;
import de.torrino.acis.entities.primitives.AcisSubObject;
import de.torrino.annotation.NotNull;

/**
 * Interface for named references of AcisObjects.
 */
public interface NamedReference<T> {
    /**
     * Display name. The tagged overloads add the tag in brackets.
     */
    @NotNull String getName();
    @NotNull T getReferenced();

    @NotNull
    static <U> NamedReference<U> make(@NotNull String name, @NotNull U ref) {
        return new NamedReference<U>() {
            @Override
            @NotNull
            public String getName() {
                return name;
            }
            @Override
            @NotNull
            public U getReferenced() {
                return ref;
            }
        };
    }

    @NotNull
    static <U extends AcisPrimitive & AcisTaggedObject> NamedReference<AcisPrimitive> make(@NotNull String name, @NotNull U primitive) {
        // cast selects the generic overload instead of recursing into this one
        return make(String.format("%s [%s]", name, primitive.getMostModernTag()), (AcisPrimitive) primitive);
    }

    /**
     * Same as the overload above, but for sub-objects, and the result is typed as AcisSubObject.
     */
    @NotNull
    static <U extends AcisSubObject & AcisTaggedObject> NamedReference<AcisSubObject> make(@NotNull String name, @NotNull U object) {
        // cast selects the generic overload instead of recursing into this one
        return make(String.format("%s [%s]", name, object.getMostModernTag()), (AcisSubObject) object);
    }

}
