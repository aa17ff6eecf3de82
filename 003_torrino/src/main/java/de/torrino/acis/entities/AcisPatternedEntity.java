/*
 * Puts an optional pattern reference between the base entity data and each subclass's own data.
 * The reference exists only in file format versions at or above PATTERN_VERSION. Reading and
 * writing check the same threshold, so the subclass data that follows stays aligned. The pattern
 * is linked after reading through a reader binder and shown as a Down link in the property dump.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * An abstract base class for all kind of ACIS entities that use an additional pattern.
 */
public abstract class AcisPatternedEntity extends AcisEntity implements AcisGraphicalEntity {
    /**
     * Null when the index is negative or the file version is below PATTERN_VERSION.
     */
    @Nullable
    private AcisEntity pattern;

    protected AcisPatternedEntity(@NotNull AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // Pattern is only stored from PATTERN_VERSION on
        if (reader.getFileFormatVersion() >= PATTERN_VERSION) {
            // A negative index means no pattern. Any other index is bound later through the
            // reader, because the target may not have been read yet.
            int patternIndex = reader.readIndex();
            if (patternIndex < 0) {
                pattern = null;
            } else {
                reader.registerEntityBinder(patternIndex, p -> {
                    pattern = p;
                });
            }
        } else {
            // Older versions store no pattern, so the field is reset and no earlier value remains.
            pattern = null;
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);

        // Same threshold as readOwnDataFrom; files below it get no pattern index at all.
        if (writer.getFileFormatVersion() >= PATTERN_VERSION) {
            writer.writeIndex(pattern);
        }
    }

    //=========================================================================================================================
    // AcisPropertyProvider interface
    //=========================================================================================================================

    @Override
    @NotNull
    public NamedPropertyList dumpProperties(int setNumber) {
        // Adds the pattern link after the inherited properties.
        return super.dumpProperties(setNumber).addLink("Pattern", pattern, NamedProperty.LinkType.Down);
    }

}
