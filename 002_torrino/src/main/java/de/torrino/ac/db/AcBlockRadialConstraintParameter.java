package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

/**
 * Java version of the AutoCAD class AcDbBlockRadialConstraintParameter.
 */
public class AcBlockRadialConstraintParameter extends AcBlockLinearConstraintParameter<AcBlockRadialConstraintParameter> {

    /**
     * Name of the DXF record for this class.
     */
    public static final String DXF_RECORD_NAME = "BLOCKRADIALCONSTRAINTPARAMETER";
    /**
     * AutoCAD class name for this class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbBlockRadialConstraintParameter";

    /**
     * Creates a new object.
     *
     * @param drawing the drawing to associate the object with
     */
    public AcBlockRadialConstraintParameter(@NotNull Drawing drawing) {
        // Plain constructor used when reading or creating the parameter inside a drawing.
        super(drawing);
    }

    /**
     * Creates a new object with VARDESC.
     *
     * @param expressionNode the expression node for this object
     * @param evalString     the eval string
     */
    public AcBlockRadialConstraintParameter(@NotNull AcEvalGraph.Node expressionNode, @NotNull String evalString) {
        // Constructor for the VARDESC form, bound to an eval graph node and its eval string
        // instead of a drawing.
        super(expressionNode, evalString);
    }

    @Override
    @NotNull
    protected String getDxfSubClassMarker() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void accept(@NotNull AcEvalExprVisitor visitor) {
        // Double dispatch so the visitor receives the concrete radial constraint type.
        visitor.visit(this);
    }

    /**
     * Returning null means this parameter is never matched to an existing object in another
     * drawing.
     */
    @Override
    @Nullable
    public AcBlockRadialConstraintParameter getSameObject(@NotNull Drawing drawing) {
        // TODO: Shouldn't this go &agrave; la eval graphs?
        return null;
    }

    /**
     * Creates an object of the same class in the given drawing.
     *
     * @param drawing the drawing
     * @return a new object of the same class as the original one
     */
    @NotNull
    @Override
    protected AcBlockRadialConstraintParameter create(@NotNull Drawing drawing) {
        // Used by the generic copy logic, so it must return a fresh instance of this exact class.
        return new AcBlockRadialConstraintParameter(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Always registered as a class entry, whatever the target version.
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        // Shares the capability flags of the eval graph rather than defining its own.
        return AcEvalGraph.CAPABILITY_FLAGS;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Parameter names may carry user data, so both DWG and DXF output report name leakage.
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return PrivacyLeakFlags.NAMES;
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

}
