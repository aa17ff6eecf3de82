/*
 * Represents an XY grip parameter node of a block's evaluation graph, reachable either as a
 * standalone drawing object or as a named sub-object of a graph node. Beyond its parent's content
 * it writes only its own subclass marker. It also answers fixed per-type metadata: record and
 * class names, capability flags, missing severity and privacy flags.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

public class AcBlockXYGrip extends AcBlockGrip<AcBlockXYGrip>
{
    public static final String DXF_RECORD_NAME = "BLOCKXYGRIP"; //$NON-NLS-1$
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockXYGrip"; //$NON-NLS-1$


    public AcBlockXYGrip(@NotNull Drawing drawing)
    {
        super(drawing);
    }

    public AcBlockXYGrip(@NotNull AcEvalGraph.Node parent, @NotNull String subObjectName)
    {
        super(parent, subObjectName);
    }



    @Override
    protected void writeSubClassContent(@NotNull ExtendedDxfWriter w) throws AcException
    {
        // Parent content is written first so that this class's subclass marker follows the
        // inherited data.
        super.writeSubClassContent(w);

        writeSubclassMarker(w, AUTOCAD_CLASS_NAME);
    }

    @Override
    public void accept(@NotNull AcEvalExprVisitor v)
    {
        // Double dispatch: the visitor receives this object as its exact type.
        v.visit(this);
    }

    @Override
    @Nullable
    public AcBlockXYGrip getSameObject(@NotNull Drawing targetDrawing)
    {
        // Returns null for any target drawing.
        return null;
    }

    @Override
    @NotNull
    protected AcBlockXYGrip create(@NotNull Drawing drawing)
    {
        // Builds an empty instance bound to the given drawing, using the drawing-only constructor.
        return new AcBlockXYGrip(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version)
    {
        // Class registration is requested for every file version.
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags()
    {
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity()
    {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        // Both the DWG and DXF variants report names as the kind of data the object may expose.
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    @NotNull
    public String getDxfRecordName()
    {
        return DXF_RECORD_NAME;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }
}
