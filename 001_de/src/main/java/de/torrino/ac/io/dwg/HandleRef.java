package de.torrino.ac.io.dwg;

/**
 * Reference to another object, consisting of the reference type and the referenced handle value.
 */
public final class HandleRef {
    private final ReferenceType kind;
    private final long handle;

    HandleRef(ReferenceType kind, long handle) {
        this.kind = kind;
        this.handle = handle;
    }

    /**
     * @return the referenced handle value
     */
    public long getHandle() {
        return handle;
    }
    @Override
    public String toString() {
        // The handle prints in hex without a prefix. Handle 31 gives "HardPointerReference, 1f".
        return String.format("%s, %x", kind, handle);
    }
}
