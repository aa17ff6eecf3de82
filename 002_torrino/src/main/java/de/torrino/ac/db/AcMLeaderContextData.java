/*
 * Holds annotation-scale context data for a multileader by wrapping an MLeaderContextData in an
 * AnnotationScaleContextData and handing that to the generic base class. During DXF reading, each
 * setGroup overload first asks StackedIOHelper whether the shared DxfReadState has an active
 * sub-reader, and forwards the group to it if so. Only the String overload changes that stack: it
 * starts the stack at the AcDbAnnotScaleObjectContextData marker and, on group 340, pushes the
 * leader's entity data as the active reader.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.MLeaderContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

public class AcMLeaderContextData extends AcAnnotationScaleContextData<AcMLeaderContextData, MLeaderContextData> {
    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "ACDB_MLEADEROBJECTCONTEXTDATA_CLASS";

    /**
     * The AutoCAD class name read/written in DXF.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMLeaderObjectContextData";

    /**
     * Constructor.
     *
     * @param drawing the Drawing this belongs to
     */
    public AcMLeaderContextData(@NotNull Drawing drawing) {
        // create() relies on this constructor, so the wrapped data starts from the drawing alone,
        // with no scale or leader.
        super(drawing, new AnnotationScaleContextData<>(drawing, new MLeaderContextData(drawing)));
    }

    /**
     * Constructor from an {@link AcMLeader}.
     *
     * @param leader the template MLeader
     * @param scale  the initial scale this context data is valid for
     */
    public AcMLeaderContextData(@NotNull AcMLeader leader, @NotNull AcScale scale) {
        super(leader.getDrawing(), new AnnotationScaleContextData<>(scale, new MLeaderContextData(leader)));
        // The drawing check can only run after super(), since Java allows no statement before it,
        // and the leader's drawing has already been passed on by then.
        leader.checkSameDrawing(scale);
    }

    // ----- Implementation of AcAnnotationScaleContextData -----

    @Override
    @NotNull
    protected AcMLeaderContextData create(@NotNull Drawing owner) {
        return new AcMLeaderContextData(owner);
    }

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    // ----- Implementation of DxfRecord -----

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

    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
        // While a sub-reader is active, it receives the group and its result is returned, so this
        // object's own cases and super are skipped.
        StackedDxfIOInterface subReader = StackedIOHelper.getActiveReader(state);
        if (subReader != null) {
            return subReader.setGroup(groupCode, value, state);
        }
        // The annotation-scale subclass marker starts a fresh reader stack before super also sees
        // the marker; nothing is pushed yet, so later groups still come here.
        if (groupCode == 100 && "AcDbAnnotScaleObjectContextData".equals(value)) {
            StackedIOHelper.initStack(state);
        }
        // The 340 value itself still reaches super below, and only the groups after it are
        // redirected, through the active-reader check at the top of every overload.
        if (groupCode == 340) {
            StackedIOHelper.pushActiveReader(state, getContextData().getEntityData());
        }
        return super.setGroup(groupCode, value, state);
    }

    /**
     * The numeric and byte overloads never touch the stack and only forward to an active
     * sub-reader, so they reach the entity data only after a String group 340 has pushed it.
     */
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        StackedDxfIOInterface subReader = StackedIOHelper.getActiveReader(state);
        if (subReader != null) {
            return subReader.setGroup(groupCode, value, state);
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        StackedDxfIOInterface subReader = StackedIOHelper.getActiveReader(state);
        if (subReader != null) {
            return subReader.setGroup(groupCode, value, state);
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
        StackedDxfIOInterface subReader = StackedIOHelper.getActiveReader(state);
        if (subReader != null) {
            return subReader.setGroup(groupCode, value, state);
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
        StackedDxfIOInterface subReader = StackedIOHelper.getActiveReader(state);
        if (subReader != null) {
            return subReader.setGroup(groupCode, value, state);
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
        StackedDxfIOInterface subReader = StackedIOHelper.getActiveReader(state);
        if (subReader != null) {
            return subReader.setGroup(groupCode, value, state);
        }
        return super.setGroup(groupCode, value, state);
    }
}
