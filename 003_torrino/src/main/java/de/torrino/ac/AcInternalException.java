package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A simple exception to be thrown when something in the package internally goes wrong.
 */
public class AcInternalException extends RuntimeException {
    /**
     * Fixed serial version; changing it breaks deserialization of earlier instances.
     */
    private static final long serialVersionUID = -4893726430585621419L;

    /**
     * See {@link RuntimeException#RuntimeException(String)} for details.
     *
     * @param s The message.
     */
    public AcInternalException(@NotNull final String s) {
        // Unchecked, so methods throwing it need not declare it.
        super(s);
    }

    /**
     * See {@link RuntimeException#RuntimeException(String, Throwable)} for details.
     *
     * @param s The message.
     * @param throwable The cause.
     */
    public AcInternalException(@NotNull final String s, @Nullable final Throwable throwable) {
        super(s, throwable);
    }

    /**
     * See {@link RuntimeException#RuntimeException(java.lang.Throwable)} for details.
     *
     * @param throwable The cause.
     */
    public AcInternalException(@Nullable final Throwable throwable) {
        // With only a cause, the message becomes cause.toString(), or null for a null cause.
        super(throwable);
    }
}
