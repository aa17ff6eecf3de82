/*
 * Maps the short values stored for the "DeleteTemporaryObjects" setting to enum constants. Zero
 * and positive values are the direct behaviors, and -1 to -3 are the prompting variants. A static
 * map built from values() answers reverse lookups. One lookup returns null for unknown values, and
 * the other substitutes a default after logging a warning.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * An enum class for the "DeleteTemporaryObjects" setting values.
 */
public enum DeleteTemporaryObjectsBehavior {
    Retain(0),
    DeleteProfileCurves(1),
    DeleteAll(2),
    DeleteSolid(3),
    PromptDeleteProfileCurves(-1),
    PromptDeleteAll(-2),
    PromptDeleteSolid(-3);
    private final short internalValue;
    private static final Map<Short, DeleteTemporaryObjectsBehavior> INTERNAL_VALUE_MAPPING =
            new HashMap<Short, DeleteTemporaryObjectsBehavior>();

    static {
        // Runs after every constant has been constructed, so values() is complete when the map is
        // filled.
        for (final DeleteTemporaryObjectsBehavior constant : values()) {
            INTERNAL_VALUE_MAPPING.put(constant.getInternalValue(), constant);
        }
    }

    DeleteTemporaryObjectsBehavior(int internalValue) {
        // Narrowed to short, which is the type the map keys and lookups use; every declared value
        // fits.
        this.internalValue = (short) internalValue;
    }

    public short getInternalValue() {
        return internalValue;
    }

    @Nullable
    public static DeleteTemporaryObjectsBehavior fromInternal(short internalValue) {
        // Returns null for any value without a constant, for example 4 or -4.
        return INTERNAL_VALUE_MAPPING.get(internalValue);
    }

    @NotNull
    public static DeleteTemporaryObjectsBehavior fromInternal(short internalValue, @NotNull DeleteTemporaryObjectsBehavior defaultBehavior) {
        // For example, an input of 5 finds nothing, so a warning is logged and defaultBehavior is
        // returned.
        final DeleteTemporaryObjectsBehavior reply = fromInternal(internalValue);
        if (reply == null) {
            Debug.warn("Unknown DeleteTemporaryObjectsBehavior constant %0!", internalValue);
            return defaultBehavior;
        }
        return reply;
    }
}
