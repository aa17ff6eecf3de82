package de.torrino.ac.io.dwg;

/**
 * The type of a reference to another object.
 */
public enum ReferenceType {
    SoftOwnershipReference(0x02),
    HardOwnershipReference(0x03),
    SoftPointerReference(0x04),
    HardPointerReference(0x05);

    private final short code;

    /**
     * Stored as short; all codes here lie between 2 and 5.
     */
    ReferenceType(int code) {
        this.code = (short)code;
    }
}
