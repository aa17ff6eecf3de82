package de.torrino.ac;

import de.torrino.annotation.NotNull;
import de.torrino.i18n.ResourcedRuntimeException;

/**
 * Runtime exception with an internationalized message.
 */
public class AcRuntimeException extends ResourcedRuntimeException {
	/**
	 * Fixed value. Changing it makes instances serialized under this value unreadable.
	 */
	private static final long serialVersionUID = 7527237437153696026L;

	/**
	 * @param resourceID a key in {@link I18n} ... will not be <code>null</code>
	 */
    public AcRuntimeException(@NotNull String resourceID) {
        // Only the resource key is stored here. The text behind it comes from
        // ResourcedRuntimeException.
        super(resourceID);
    }

    /**
	 * @param resourceID a key in {@link I18n} ... will not be <code>null</code>
	 */
    public AcRuntimeException(@NotNull String resourceID, Object... params) {
        // The params travel with the key for the superclass to use when it builds the message.
        super(resourceID,params);
    }

    /**
     * @param cause the cause of the Exception ... will not be <code>null</code>
	 * @param resourceID a key in {@link I18n} ... will not be <code>null</code>
	 */
    public AcRuntimeException(@NotNull Throwable cause, @NotNull String resourceID) {
        super(cause, resourceID);
    }

    /**
     * @param cause the cause of the Exception ... will not be <code>null</code>
	 * @param resourceID a key in {@link I18n} ... will not be <code>null</code>
	 */
    public AcRuntimeException(@NotNull Throwable cause, @NotNull String resourceID, Object... params) {
        // Keeps the cause in addition to the resource key and its params.
        super(cause, resourceID,params);
    }
}
