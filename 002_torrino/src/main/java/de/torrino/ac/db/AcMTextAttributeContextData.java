/*
 * Holds annotation-scale context data for an attribute definition or reference by wrapping an
 * MTextAttributeContextData in an AnnotationScaleContextData. Beyond the generic base class, it
 * handles embedded objects in the DXF record. When one starts, the wrapped attribute data is asked
 * for embedded MText context data at the wrapper's scale. A handler is then returned that passes
 * every group, finishRead, prepareWrite and write call straight to that data, so the embedded part
 * is read and written by the MText context data rather than here.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.MTextAttributeContextData;
import de.torrino.ac.db.context.MTextContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Context data for attribute in blocks with annotative scaling.
 */
public class AcMTextAttributeContextData extends AcAnnotationScaleContextData<AcMTextAttributeContextData, MTextAttributeContextData> {

    /**
     * The DXF record name.
     */
    public static final String DXF_RECORD_NAME = "ACDB_MTEXTATTRIBUTEOBJECTCONTEXTDATA_CLASS";

    /**
     * The AutoCAD class name read/written in DXF.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMTextAttributeObjectContextData";

    /**
     * Constructor.
     *
     * @param drawing the Drawing this belongs to
     */
    public AcMTextAttributeContextData(@NotNull Drawing drawing) {
        // create() uses this constructor to obtain a new instance for a given drawing, starting
        // from empty attribute data.
        super(drawing, new AnnotationScaleContextData<>(drawing, new MTextAttributeContextData()));
    }

    /**
     * Constructor from an {@link AcAttributeBase}.
     *
     * @param attribute the attribute (definition, reference) this context data is made for
     * @param scale the initial scale this context data is valid for
     */
    AcMTextAttributeContextData(@NotNull AcAttributeBase<?> attribute, @NotNull AcScale scale) {
        // This constructor is package-private, so only code in this package builds context data
        // from an attribute; the scale goes both to the wrapper and to the attribute data.
        super(attribute.getDrawing(),
                new AnnotationScaleContextData<>(scale, new MTextAttributeContextData(attribute, scale)));
    }

    // ----- Implementation of AcAnnotationScaleContextData -----

    @Override
    @NotNull
    protected AcMTextAttributeContextData create(@NotNull Drawing owner) {
        return new AcMTextAttributeContextData(owner);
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
    @NotNull
    public EmbeddedObjectHandler startEmbeddedObject(@NotNull DxfReadState readState) {
        // The embedded data is resolved once, when the embedded object starts, using the scale the
        // wrapper holds at that moment; the handler keeps this one instance for all later calls.
        final AnnotationScaleContextData<MTextContextData> embeddedContextData
                = contextData.getEntityData().requireEmbeddedContextData(contextData.getScale());
        return new EmbeddedObjectHandler() {
            @Override
            @NotNull
            public EmbeddedObjectHandler startEmbeddedObject(@NotNull DxfReadState readState) {
                // Only one level of embedding is handled, and a further embedded object inside
                // this one is rejected with an AcInternalException rather than skipped.
                throw new AcInternalException("Nested embedded objects are not supported here!");
            }

            @Override
            public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
                return embeddedContextData.setGroup(groupCode, value, readState);
            }

            @Override
            public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
                return embeddedContextData.setGroup(groupCode, value, readState);
            }

            @Override
            public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
                return embeddedContextData.setGroup(groupCode, value, readState);
            }

            @Override
            public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
                return embeddedContextData.setGroup(groupCode, value, readState);
            }

            @Override
            public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
                return embeddedContextData.setGroup(groupCode, value, readState);
            }

            @Override
            public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
                return embeddedContextData.setGroup(groupCode, value, readState);
            }

            // The result comes from the embedded data, so that data decides whether reading the
            // embedded object completed.
            @Override
            public boolean finishRead(@NotNull DxfReadState readState) {
                return embeddedContextData.finishRead(readState);
            }

            @Override
            public void prepareWrite(@NotNull WritePreparator prep) {
                embeddedContextData.prepareWrite(prep);
            }

            // Writing uses the same captured instance, so the output is the embedded MText context
            // data fetched when the handler was made.
            @Override
            public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
                embeddedContextData.write(writer);
            }
        };
    }

}
