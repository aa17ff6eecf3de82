/*
 * Reads the body of a layer table record into a layer entry that the document looks up by name.
 * The flags come from separate bits in R13 and R14 and from one packed short in later versions.
 * Then the color is read, visibility is synchronized, and the plot style, material and linetype
 * references are resolved in stream order.
 */
package unnamed;

import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.TableFlags;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.IOException;

/**
 * TableRecordReader for {@link LayerRecord}.
 */
class LayerReader extends AbstractTableRecordReader<LayerRecord> {

    @Override
    public String getDxfName() {
        return "LAYER";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLayerTableRecord";
    }

    @Override
    protected LayerRecord createRecord(DwgFormatReader input,
                                       long handle,
                                       String objectName) {
        return input.getDocument().findLayerEntry(objectName);
    }

    @Override
    protected void readRecordBody(DwgFormatReader input,
                                  LayerRecord layer) throws IOException {
        // The current flags are the starting point: in R13 and R14 a set bit can only add a flag,
        // while the packed form can also clear one.
        EnumFlags<TableFlags> layerFlags = layer.getFlags();
        if (input.isR13OrR14()) {
            if (input.readBit()) {
                layerFlags = layerFlags.with(TableFlags.LayerFrozen);
            }
            boolean off = input.readBit();
            layer.setVisible(!off);
            if (input.readBit()) {
                layerFlags = layerFlags.with(TableFlags.LayerAutoFrozen);
            }
            if (input.readBit()) {
                layerFlags = layerFlags.with(TableFlags.LayerLocked);
            }
        } else {
            // Bits 0..3 are frozen, off, auto-frozen and locked. Bit 4 means plotting, and bits
            // 5..9 hold the line weight code. For example, 0x0133 gives frozen, off, plotting and
            // line weight code 9.
            short bits = input.readShort();

            // The line weight code is five bits wide, so it ranges from 0 to 31 before LineWeights
            // maps it.
            layer.setLineWeight( LineWeights.fromDxfCode((short)((bits >>> 5) & 0x1F)) );

            layerFlags = layerFlags
                    .set(TableFlags.LayerFrozen, (bits & 0x0001) != 0)
                    .set(TableFlags.LayerAutoFrozen, (bits & 0x0004) != 0)
                    .set(TableFlags.LayerLocked, (bits & 0x0008) != 0)
                    .set(TableFlags.LayerPlotting, (bits & 0x0010) != 0);

            // Bit 1 means off, so the layer is visible only while that bit is clear.
            layer.setVisible((bits & 0x0002) == 0);
        }

        layer.setFlags(layerFlags);
        layer.setColor( input.readColorValue() );

        layer.syncEffectiveVisibility(); // Now that all flags have been read

        // In this order:
        long handle = layer.getHandle().getValue();
        input.getPositionAt(handle);

        // The plot style reference exists only from R2000 and the material reference only from
        // R2007, while the linetype reference is read in every version.
        if (input.isR2000OrLater()) {
            input.resolveReference(handle,
                    new PlotStyleReader(this, input, layer));
            if (input.isR2007OrLater()) {
                input.resolveReference(handle,
                        new MaterialReader(this, input, layer));
            }
        }
        input.resolveReference(handle,
                new LinetypeRefReader(this, input, layer));
        if (input.isR2013OrLater()) {
            input.getPositionAt(handle);
        }
    }

}
