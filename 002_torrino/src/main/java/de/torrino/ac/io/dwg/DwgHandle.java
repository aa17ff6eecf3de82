package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcHandle;
import de.torrino.annotation.NotNull;

/**
 * A handle (address) in a DWG file.
 * <p>
 * Handles are the main method of address within a database (DWG, DXF) file: Every handled DWG objects has a handle.<br/>
 * A handle consists of an ownership and a value.
 *
 */
public final class DwgHandle {

    /**
     * The owner ship info.
     */
    @NotNull
    private final AcHandle.Ownership ownership;

    /**
     * The handle value.
     */
    private final long value;

    /**
     * Constructor.
     *
     * @param ownershipFlag besides the value, the handle has an ownership flag.
     * @param value         the handle value
     */
    DwgHandle(@NotNull final AcHandle.Ownership ownershipFlag, final long value) {
        // The constructor is package-private, so handles are created only by readers in this
        // package.
        this.ownership = ownershipFlag;
        this.value = value;
    }

    /**
     * Returns the ownership info.
     *
     * @return the ownership flag
     */
    @NotNull
    public AcHandle.Ownership getOwnership() {
        return ownership;
    }

    /**
     * Returns the handle value.
     *
     * @return the handle value
     */
    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The value is printed in hex, so a value of 255 shows as "ff".
        return String.format("%s, %x", ownership, value);
    }
}
