package de.torrino.acis;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * An ACIS entity which has a tag
 */
public interface AcisTaggedObject extends AcisObject {
    /** The keyword for a reference to an existing object */
    String KEYWORD_REFERENCE = "ref";

    /**
     * Returns this object's tag
     * @param fileVersion the file version the tag must fit
     * @return this object's tag
     */
    @NotNull String getTag(int fileVersion);

    /**
     * Returns this object's tag for the newest file version
     * @return this object's tag for the newest file version
     */
    default @NotNull String getMostModernTag() {
        // Integer.MAX_VALUE is larger than any version constant, so it selects the tag for the
        // newest format.
        return getTag(Integer.MAX_VALUE);
    }

    /**
     * Returns the tagged object as a certain type
     * @param object the tagged object
     * @param clazz the expected class
     * @param <R> the expected class
     * @return the tagged object as the requested type
     * @throws AcisException in case of a type error
     */
    static <R extends AcisTaggedObject> R taggedObjectAs(final @Nullable AcisTaggedObject object, final @NotNull Class<R> clazz) throws AcisException {
        try {
            // Class.cast returns null for a null object without throwing, so null passes through
            // and the result may be null.
            return clazz.cast(object);
        }
        catch (ClassCastException e) {
            // Only a non-null object can fail the cast, so this holds whenever the catch is
            // reached.
            assert object != null;
            throw new AcisException(String.format("Tagged object of type %s cannot be cast to %s!",
                    object.getClass().getCanonicalName(),
                    clazz.getCanonicalName()),
                    e);
        }
    }
}
