package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcAttributeBase;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcScale;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.function.Consumer;

/**
 * The attribute multiline-text related context data.
 * <p>It may contain an embedded {@link AnnotationScaleContextData} for {@link MTextContextData},
 * which is present if the attribute has a substitute multiline text.
 *
 * <h3>DXF-related information</h3>
 * <p>This is the write order of mtext attribute context data:
 * <ol>
 *     <li>NO autocad-class information is written, and therefore no autocad-class-specific information is read</li>
 *     <li>Simple text context data</li>
 *     <li><code>290</code>: embedded context data exists flag</li>
 *     <li>If the flag is set: embedded object marker, followed by the embedded mtext context data</li>
 * </ol>
 */
public class MTextAttributeContextData extends SimpleTextContextData<MTextAttributeContextData> {

    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbMTextAttributeObjectContextData";

    /**
     * Null means the attribute has no substitute multiline text, and group 290 is then written as
     * false.
     */
    @Nullable
    private AnnotationScaleContextData<MTextContextData> embeddedContextData;

    /**
     * Create a default MText property context data object.
     */
    public MTextAttributeContextData() {
    }

    /**
     * Create MText property context data object.
     * @param property the base property
     * @param scale the {@link AcScale} for the embedded context data
     */
    public MTextAttributeContextData(@NotNull AcAttributeBase<?> property, @NotNull AcScale scale) {
        super(property);

        // Embedded data is created only when the attribute has a substitute text.
        final AcMText mText = property.getSubstituteText();
        if (mText != null) {
            this.embeddedContextData = new AnnotationScaleContextData<>(scale, new MTextContextData(mText));
        }
    }

    /**
     * Copy the source and clone the embedded context data.
     * @param source the source MText attribute context data
     * @param cloneContext the clone context
     */
    MTextAttributeContextData(@NotNull MTextAttributeContextData source, @NotNull CloneContext cloneContext) {
        // The superclass copy gets no clone context. Only the embedded data is deep-copied with
        // it.
        super(source);
        if (source.embeddedContextData != null) {
            this.embeddedContextData = source.embeddedContextData.getDeepCopy(cloneContext);
        }
    }

    @NotNull
    @Override
    public MTextAttributeContextData getDeepCopy(@NotNull CloneContext cloneContext) {
        return new MTextAttributeContextData(this, cloneContext);
    }

    /**
     * No references are collected, including those inside the embedded data.
     */
    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector handleCollector) {
    }

    @Override
    public boolean setGroup(short c, short s, @NotNull DxfReadState state) {
        // Every group 290 is taken here without a class check and never reaches the superclass.
        if (c == 290) {
            if (s != 0) {
                // A nonzero flag creates empty embedded data for later groups to fill. A zero flag
                // leaves any existing embedded data unchanged.
                this.embeddedContextData = new AnnotationScaleContextData<>(state.getDrawing(), new MTextContextData());
            }
            return true;
        }
        return super.setGroup(c, s, state);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // Embedded data finishes reading before this object does.
        if (embeddedContextData != null) {
            embeddedContextData.finishRead(state);
        }
        return super.finishRead(state);
    }

    /**
     * Return the embedded context data, if any.
     * @return an {@link AnnotationScaleContextData} for an {@link AcMText}, or <code>null</code>.
     */
    @Nullable
    public AnnotationScaleContextData<MTextContextData> getEmbeddedContextData() {
        return embeddedContextData;
    }

    /**
     * Define the embedded context data.
     * @param embeddedContextData an {@link AnnotationScaleContextData} for an {@link AcMText}
     */
    public void setEmbeddedContextData(@NotNull AnnotationScaleContextData<MTextContextData> embeddedContextData) {
        this.embeddedContextData = embeddedContextData;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
        super.prepareWrite(writePreparator);
        if (embeddedContextData != null) {
            embeddedContextData.prepareWrite(writePreparator);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException {
        super.write(extendedDxfWriter);

        if (embeddedContextData == null) {
            extendedDxfWriter.write(290, false);
        } else {
            // The flag must be followed by the embedded object marker and then the embedded data,
            // in that order, as the reader expects.
            extendedDxfWriter.write(290, true);

            // write embedded context data object
            extendedDxfWriter.write(AcFileObject.GRP_EMBEDDED_OBJECT);
            embeddedContextData.write(extendedDxfWriter);
        }
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer) {
        super.collectProperties(propertyInfoConsumer);

        if (embeddedContextData != null) {
            // add properties of embedded context data object
            embeddedContextData.collectProperties(propertyInfoConsumer);
        }
    }

    /**
     * Return the embedded MText context data, creating one if none exists.
     * If it already exists, its scale is set to the given one.
     * @param scale the annotation scale {@link AcScale} to which this context data belongs
     * @return an {@link AnnotationScaleContextData} for MText
     */
    @NotNull
    public AnnotationScaleContextData<MTextContextData> requireEmbeddedContextData(@NotNull AcScale scale) {
        if (embeddedContextData == null) {
            this.embeddedContextData = new AnnotationScaleContextData<>(scale, new MTextContextData());
        } else {
            // Existing embedded data keeps its contents, and only its scale is replaced.
            this.embeddedContextData.setScale(scale);
        }
        return embeddedContextData;
    }

    /**
     * Return the embedded MText context data, creating one if none exists.
     * @param drawing the {@link Drawing} to which this context data belongs
     * @return an {@link AnnotationScaleContextData} for MText
     */
    @NotNull
    public AnnotationScaleContextData<MTextContextData> requireEmbeddedContextData(@NotNull Drawing drawing) {
        if (embeddedContextData == null) {
            // Existing embedded data is returned unchanged, with no scale applied.
            this.embeddedContextData = new AnnotationScaleContextData<>(drawing, new MTextContextData());
        }
        return embeddedContextData;
    }
}
