package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Flag indicating how to handle deletion of geometry profile as used during a extrude or revolve operation.
 */
public enum DeleteMode {
/** Retain the geometry profiles. */
    Retain(0),
/** Delete the profile curves, but do not prompt. */
    DeleteProfileCurves(1),
/** Delete all, but do not prompt. */
    DeleteAll(2),
/** Delete the solid, but do not prompt. */
    DeleteSolid(3),
/** Prompt to delete the profile curves but do not delete. */
    PromptDeleteProfileCurves(-1),
/** Prompt to delete the whole input. */
    PromptDeleteAll(-2),
/** Prompt to delete the solid. */
    PromptDeleteSolid(-3);

    /**
     * Reverse lookup from stored code to constant; codes are unique, so each put adds one entry
     * and no constant is overwritten.
     */
    private static final Map<Short,DeleteMode> BY_CODE = new HashMap<>();

    static {
        for (DeleteMode m: values())
            BY_CODE.put(m.getCode(), m);
    }

    private final short code;

    DeleteMode(int value) {
        // Codes range from -3 to 3, so the narrowing cast never loses information.
        code = (short)value;
    }

    public short getCode() {
        return code;
    }
}
