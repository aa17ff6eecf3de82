/*
 * Reads a color object, creating it through the DwgReader and logging the stream position first.
 * From R2004 on, the stream holds a bit long passed on as transparency, a bit long color index,
 * eight skipped bits, a name and a color book name. Older versions hold a single bit-short color
 * index. In that case a failure to map the index is logged as a warning rather than thrown, and
 * the object keeps its preset color.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Class for reading color objects.
 */
class DwgDbColorReader extends DwgObjectReader<AcDbColor> {

    @Override
    protected @NotNull AcDbColor create(@NotNull DwgReader reader) {
        return reader.createDbColor();
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcDbColor dbColor) throws IOException {
        reader.log("// Position: " + reader.getPosition());
        // fromShortcut falls back to AcColor.DEFAULT_COLOR when the index cannot be mapped, and
        // the first bit long is applied through withTransparency.
        if (reader.isR2004AndNewer()) {
            int rgbValue = reader.readBitLong(); // TODO: use as alpha index
            int colorIndex = reader.readBitLong();
            // These eight bits are consumed only to keep the stream aligned; their value is not
            // stored.
            reader.readBits(8);
            String name = reader.readVariableText();
            String colorBookName = reader.readVariableText();

            // TODO: set RGB value with properly mapped index
            dbColor.setColor(AcColor.fromShortcut(colorIndex, AcColor.DEFAULT_COLOR).withTransparency(rgbValue));
            dbColor.setName(name);
            dbColor.setColorBookName(colorBookName);
        } else {
            // The raw short is widened as unsigned, so a raw -1 becomes 65535. It is cast back to
            // short for fromIndex, while the associated index keeps the unsigned int.
            int value = Primitives.unsigned(reader.readBitShort());
            // TODO:
            // - color index is in BITSHORT
            // - this seems to be correct color index
            try {
            	// If fromIndex throws, setAssociatedColorIndex is skipped too, because it comes
            	// after it in the same try block.
            	dbColor.setColor(AcColor.fromIndex((short) value));
            	dbColor.setAssociatedColorIndex(value);
			} catch (IllegalArgumentException e) {
                // let's ignore it, but show warning
                Debug.warn(e);
			}
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "DBCOLOR";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null; // undefined
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbColor";
    }

    @Override
    public @NotNull Class<AcDbColor> getDecaffClass() {
        return AcDbColor.class;
    }
}
