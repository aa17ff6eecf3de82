package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

/**
 * Collects the entries of the drawing's tables. Each table entry adds or removes itself through
 * the method for its own type.
 *
 * @see TableEntry#addToCollector(AcTableEntryCollector)
 * @see TableEntry#removeFromCollector(AcTableEntryCollector)
 */
public interface AcTableEntryCollector {
    /**
     * @return the drawing the collected entries belong to
     */
    @NotNull
    Drawing getDrawing();

    /**
     * There is one overload per table type, so each entry reaches its own method by overload
     * resolution. A new table type needs its own add and remove pair.
     */
    void addTableEntry(@NotNull AcVPort entry);

    void addTableEntry(@NotNull AcLineType entry);

    void addTableEntry(@NotNull AcLayer entry);

    void addTableEntry(@NotNull AcTextStyle entry);

    void addTableEntry(@NotNull AcView entry);

    void addTableEntry(@NotNull AcUCS entry);

    void addTableEntry(@NotNull AcAppId entry);

    void addTableEntry(@NotNull AcDimStyle entry);

    void addTableEntry(@NotNull AcBlockRecord entry);

    /**
     * Takes entries of tables that have no type of their own above.
     */
    void addTableEntry(@NotNull AcUnknownTable entry);

    /**
     * @return {@code true} if the entry was collected before
     */
    boolean removeTableEntry(@NotNull AcVPort entry);

    /**
     * Like the AcVPort variant, each remove returns false for an entry that was not collected.
     */
    boolean removeTableEntry(@NotNull AcLineType entry);

    boolean removeTableEntry(@NotNull AcLayer entry);

    boolean removeTableEntry(@NotNull AcTextStyle entry);

    boolean removeTableEntry(@NotNull AcView entry);

    boolean removeTableEntry(@NotNull AcUCS entry);

    boolean removeTableEntry(@NotNull AcAppId entry);

    boolean removeTableEntry(@NotNull AcDimStyle entry);

    boolean removeTableEntry(@NotNull AcBlockRecord entry);

    boolean removeTableEntry(@NotNull AcUnknownTable entry);
}
