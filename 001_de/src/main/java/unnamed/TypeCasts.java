package unnamed;

/**
 * Casts which don't throw.
 */
public final class TypeCasts {

    private TypeCasts() {
    }

    /**
     * Returns the object as an instance of the given type.
     *
     * @param type the type to cast to
     * @param obj  the object, may be {@code null}
     * @param <T>  the type to cast to
     * @return the object, or {@code null} if it is {@code null} or not of the given type
     */
    public static <T> T castOrNull(Class<T> type, Object obj) {
        // isInstance is false for null, so a null object returns null without throwing.
        return type.isInstance(obj) ? type.cast(obj) : null;
    }
}
