/*
 * Adds an optional pattern reference to the data shared by patterned entity types, stored in the
 * file only from PATTERN_VERSION onwards. Subclasses call these methods before handling their own
 * fields, so the pattern index sits between the base entity data and the subclass data.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Abstract superclass of entities which may reference a pattern.
 *
 */
public abstract class AcisPatternedEntity extends AcisEntity implements AcisGraphicalEntity {

    @Nullable
    private AcisEntity pattern;

    protected AcisPatternedEntity(@NotNull AcisFile file) {
        super(file);
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader input) throws AcisException {
        super.readOwnDataFrom(input);

        // Older formats carry no pattern index. The field is reset to null instead of read, so
        // nothing is consumed from the stream.
        if (input.getFileFormatVersion() >= PATTERN_VERSION) {
            input.readIndexAndBind(p -> pattern = p);
        } else {
            pattern = null;
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter output) throws AcisException {
        super.writeOwnDataTo(output);

        if (output.getFileFormatVersion() >= PATTERN_VERSION) {
            output.writeIndex(pattern);
        }
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(int flags) {
        return super.dumpProperties(flags)
                .addLink("Pattern", pattern, NamedProperty.LinkType.Down);
    }

}
