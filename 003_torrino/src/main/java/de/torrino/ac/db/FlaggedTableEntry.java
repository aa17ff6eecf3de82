package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

/**
 * A table entry with flags
 */
public interface FlaggedTableEntry extends TableEntry
{
    /**
     * Gets the {@linkplain de.torrino.ac.db.TableFlags table flags}
     * @return the flags
     */
    @NotNull
    EnumBitMask<TableFlags> getFlags();
}
