/*
 * Reads layer table records from a DWG stream. create looks the layer up by name in the drawing
 * with requireLayer instead of constructing one, so the record fills in the drawing's layer of
 * that name. readInternalData decodes the state flags in a version-dependent layout, then the
 * color, then the handles. The handles are: one discarded, plot style and material for newer
 * versions, the line type, and one more discarded for R2013 and newer. Referenced objects are
 * attached through resolver callbacks, which warn and leave the field unchanged when a handle
 * points to the wrong type.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLayer;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMaterial;
import de.torrino.ac.db.AcObject;
import de.torrino.ac.db.LineWeight;
import de.torrino.ac.db.TableFlags;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

import java.io.IOException;

/**
 * Deserialization for {@link AcLayer AcLayers}.
 */
class DwgLayerEntryReader extends DwgTableEntryReader<AcLayer> {
    public static final int DWG_OBJECT_TYPE = 51;

    @Override
    public @NotNull String getDxfObjectType() {
        return "LAYER";
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbLayerTableRecord";
    }

    @Override
    protected @NotNull AcLayer create(@NotNull DwgReader reader, long handle, @NotNull String name) {
        return reader.getDrawing().requireLayer(name);
    }

    /**
     * Bit masks into the packed flag short of the newer versions; bits 5 to 9 of that short hold
     * the line weight index instead.
     */
    private static final short FLAG_FROZEN = (short) 0x0001;
    private static final short FLAG_INVISIBILITY = (short) 0x0002;
    private static final short FLAG_AUTO_FROZEN = (short) 0x0004;
    private static final short FLAG_LOCKED = (short) 0x0008;
    private static final short FLAG_PLOTTING = (short) 0x0010;

    private static final int LINEWEIGHT_SHIFT = 5;

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull AcLayer layer) throws IOException {
        // 70
        EnumBitMask flags = layer.getFlags();

        if (reader.isR13R14()) {
            // R13/R14 stores four separate bits: frozen, off (stored inverted into switched-on),
            // auto frozen and locked.
            if (reader.readBool()) {
                flags = flags.set(TableFlags.LayerFrozen);
            }

            layer.setSwitchedOn(!reader.readBool());
            // TODO: check this case

            if (reader.readBool()) {
                flags = flags.set(TableFlags.LayerAutoFrozen);
            }

            if (reader.readBool()) {
                flags = flags.set(TableFlags.LayerLocked);
            }

        } else {
            // 70
            short f = reader.readBitShort();

            // Example: f = 0x0145 gives line weight index (0x145 >>> 5) & 0x1f = 10. It also sets
            // frozen and auto frozen, clears locked and plotting, and leaves the layer switched on
            // because bit 0x0002 is zero.
            layer.setLineWeightEnum(LineWeight.byIndex((short) ((f >>> LINEWEIGHT_SHIFT) & 0x1f)));

            flags = flags.
                    setTo(TableFlags.LayerFrozen, (f & FLAG_FROZEN) != 0).
                    setTo(TableFlags.LayerAutoFrozen, (f & FLAG_AUTO_FROZEN) != 0).
                    setTo(TableFlags.LayerLocked, (f & FLAG_LOCKED) != 0).
                    setTo(TableFlags.LayerPlotting, (f & FLAG_PLOTTING) != 0);
            layer.setSwitchedOn((f & FLAG_INVISIBILITY) == 0);
        }
        layer.setFlags(flags);

        // 62/420
        layer.setAcColor(reader.readCmColor());

        // Placed after the flags, the switched-on state and the color have all been set on the
        // layer.
        layer.updateInitialVisibility();

        long baseHandle = layer.getHandle().getValue();

        // Read only to keep the stream position; its value is not used.
        reader.readHandle(baseHandle);

        if (reader.isR2000AndNewer()) {
            // 390
            reader.readHandleAndAddResolver(baseHandle, handle -> {
                AcObject object = handle.getObjectAs(AcObject.class);
                if (object == null) {
                    reader.showHandleReferenceWarning(handle, "PLOTSTYLE");
                    return;
                }
                layer.setPlotStyle(object);
            });

            if (reader.isR2007AndNewer()) {
                // 347
                reader.readHandleAndAddResolver(baseHandle, handle -> {
                    AcMaterial material = handle.getObjectAs(AcMaterial.class);
                    if (material == null) {
                        reader.showHandleReferenceWarning(handle, "MATERIAL");
                        return;
                    }
                    layer.setMaterial(material);
                });
            }
        }

        // 6
        reader.readHandleAndAddResolver(baseHandle, handle -> {
            AcLineType lineType = handle.getObjectAs(AcLineType.class);
            if (lineType == null) {
                reader.showHandleReferenceWarning(handle, "LTYPE");
                return;
            }
            layer.setLineType(lineType);
        });

        if (reader.isR2013AndNewer()) {
            reader.readHandle(baseHandle);
        }
    }
}
