package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.ResourcedException;

/**
 * <code>AcException</code> is an exception indicating severe reading errors.
 */
public class AcException extends ResourcedException {
    /**
     * Fixed serial version; changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6149626626844863765L;

    /**
     * Create a new exception with a given message.
     *
     * @param message The exceptions detail message. It should be brief and human readable.
     */
    public AcException(@NotNull final String message) {
        // For a single string argument Java picks this constructor over the varargs one, since a
        // non-varargs match is preferred.
        super(message);
    }

    /**
     * Create a new exception with a given message pattern.
     *
     * @param pattern The pattern to generate the exceptions detail message. It should be brief and human readable.
     * @param arguments The arguments to be put into the given {@code pattern}.
     */
    public AcException(@NotNull final String pattern, final Object... arguments) {
        // The message is built from pattern and arguments by ResourcedException, not here.
        super(pattern, arguments);
    }

    /**
     * Create a new exception with a given message and a cause.
     *
     * @param cause The causing exception to wrap. This is used to fill the cause property.
     * @param message The exceptions detail message. It should be brief and human readable.
     */
    public AcException(@NotNull final Throwable cause, @NotNull final String message) {
        super(cause, message);
    }

    /**
     * Create a new exception with a given message pattern and a cause.
     *
     * @param cause The causing exception to wrap. This is used to fill the cause property.
     * @param pattern The pattern to generate the exceptions detail message. It should be brief and human readable.
     * @param arguments The arguments to be put into the given {@code pattern}.
     */
    public AcException(@NotNull final Throwable cause, @NotNull final String pattern, final Object... arguments) {
        // The cause comes first so the pattern arguments can follow as varargs.
        super(cause, pattern, arguments);
    }
}
