/*
 * Pairs one annotation scale with entity-specific data of type T, and passes DXF reading, writing,
 * deep copying, reference collection and property listing on to both. While reading, group 100
 * markers change the current class held in the read state. Group 340 inside this class sets the
 * scale from its handle, either at once or later through a resolver. Every other group goes to the
 * entity data when it accepts the current class, otherwise to the superclass. Writing emits the
 * superclass groups, then this class's marker and scale handle, then the entity data.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcScale;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.db.PropertyInfoProvider;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

import java.util.function.Consumer;

/**
 * Object context data holding the annotation scale of an annotation-scale-aware object,
 * together with the entity related data for that scale.
 */
public class AnnotationScaleContextData<T extends AnnotationScaleContextData.EntityRelatedData<T>>
    extends ObjectContextData<AnnotationScaleContextData<T>> {
    /**
     * Subclass marker that is matched in group 100 while reading and written before the scale
     * handle. It is also the class that EntityRelatedData.isInValidClass accepts by default.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbAnnotScaleObjectContextData";
    
    /**
     * Label tag under which collectProperties lists the scale.
     */
    static final String I18N_TAG_SCALE = "ContextData:Annot:Scale";
    
    /**
     * Stays null until a 340 group, setScale or a clone listener supplies it.
     */
    private AcScale scale;
    @NotNull private final T entityData;
    
    /**
     * Leaves the scale null, for objects whose scale arrives later from a 340 group while reading.
     */
    public AnnotationScaleContextData(@NotNull Drawing dwg, @NotNull T entityData) {
        super(dwg);
        this.entityData = entityData;
    }
    
    /**
     * The drawing is taken from the scale, so the scale must not be null here.
     */
    public AnnotationScaleContextData(@NotNull AcScale scale, @NotNull T entityData) {
        super(scale.getDrawing());
        this.scale = scale;
        this.entityData = entityData;
    }
    
    /**
     * Copy constructor
     * @param other partner to copy from
     * @param cloneContext the context of this clone / copy
     */
    protected AnnotationScaleContextData(@NotNull AnnotationScaleContextData<T> other, @NotNull CloneContext cloneContext) {
        super(other);
        if (other.scale != null) {
            // The scale is not assigned here. The listener sets it once the clone context reports
            // the new handle, so until then the copy's scale is null.
            cloneContext.addCloneListener(other.scale.getHandle(), CloneContext.CloneCreation.SharedCreate,
                    (oldHandle, newHandle) -> scale = newHandle.getObjectAs(AcScale.class));
        }
        // The entity data is copied through its own getDeepCopy with the same clone context.
        this.entityData = other.entityData.getDeepCopy(cloneContext);
    }
    
    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        collector.add(scale);
        entityData.collectReferences(collector);
    }
    
    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 100:
                // A marker is accepted if it names this class, if the state is already inside this
                // class, or if the entity data accepts the current class. For example, after
                // "AcDbAnnotScaleObjectContextData" an entity marker that follows is accepted
                // because the state is in this class. It then becomes the current class.
                if (value.equals(AUTOCAD_CLASS_NAME) || readState.isInAutocadClass(AUTOCAD_CLASS_NAME) || entityData.isInValidClass(readState)) {
                    readState.setCurrentAutocadClass(value);
                    return true;
                }
                // A marker that is not accepted falls through to the entity data or superclass
                // dispatch below.
                break;
            case 340:
                if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
                    // A handle of 0 is treated as no reference: the group is consumed and the
                    // scale is left unchanged.
                    long handle = AcHandle.parseHandle(value);
                    if (handle != 0) {
                        AcHandle h = readState.getHandle(handle);
                        if (h != null) {
                            scale = h.getObjectAs(AcScale.class);
                        } else {
                            // The handle's object is not yet known, so a resolver assigns the
                            // scale once it is read.
                            readState.addHandleResolver(handle, (h2) -> scale = h2.getObjectAs(AcScale.class));
                        }
                    }
                    return true;
                }
                break;
        }
        
        // Reached by every other code, and by 100 or 340 when their conditions fail.
        if (entityData.isInValidClass(readState)) {
            return entityData.setGroup(groupCode, value, readState);
        } else {
            return super.setGroup(groupCode, value, readState);
        }
    }
    
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        if (entityData.isInValidClass(readState)) {
            return entityData.setGroup(groupCode, value, readState);
        } else {
            return super.setGroup(groupCode, value, readState);
        }
    }
    
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        if (entityData.isInValidClass(readState)) {
            return entityData.setGroup(groupCode, value, readState);
        } else {
            return super.setGroup(groupCode, value, readState);
        }
    }
    
    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        if (entityData.isInValidClass(readState)) {
            return entityData.setGroup(groupCode, value, readState);
        } else {
            return super.setGroup(groupCode, value, readState);
        }
    }
    
    @Override
    public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
        if (entityData.isInValidClass(readState)) {
            return entityData.setGroup(groupCode, value, readState);
        } else {
            return super.setGroup(groupCode, value, readState);
        }
    }
    
    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
        // Byte arrays are routed by this class name rather than by entityData.isInValidClass,
        // unlike the other overloads.
        if (readState.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            return entityData.setGroup(groupCode, value, readState);
        } else {
            return super.setGroup(groupCode, value, readState);
        }
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // The non-short-circuit | makes sure both finishRead calls run; the result is true if
        // either returns true.
        return entityData.finishRead(readState) | super.finishRead(readState);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
        super.prepareWrite(writePreparator);
        entityData.prepareWrite(writePreparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        super.write(out);
        AcFileObject.writeSubclassMarker(out, AUTOCAD_CLASS_NAME);
        // The handle follows the marker, which matches the read side, where 340 is only taken
        // inside this class.
        out.writeHandle(340, scale);
        writeEmbedded(out);
    }
    
    @Override
    public void writeEmbedded(@NotNull ExtendedDxfWriter out) throws AcException {
        entityData.write(out);
    }
    
    public AcScale getScale() {
        return scale;
    }
    
    public void setScale(AcScale scale) {
        this.scale = scale;
    }
    
    @NotNull
    public T getEntityData() {
        return entityData;
    }
    
    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        // The scale is listed with group code 340, between the superclass properties and the
        // entity data properties.
        collector.accept(ObjectPropertyInfo.get(I18N_TAG_SCALE, scale, scale, 340));
        entityData.collectProperties(collector);
    }
    
    @Override
    @NotNull
    public AnnotationScaleContextData<T> getDeepCopy(@NotNull CloneContext cloneContext) {
        return new AnnotationScaleContextData<T>(this, cloneContext);
    }
    
    public boolean isInValidClass(@NotNull DxfReadState readState) {
        return entityData.isInValidClass(readState);
    }
    
    /**
     * Contract for the entity part. Every setGroup overload defaults to false, meaning not
     * consumed, so an implementation overrides only the value types it reads.
     */
    public interface EntityRelatedData<T extends EntityRelatedData<T>> extends DxfIOInterface, PropertyInfoProvider {
        @NotNull T getDeepCopy(@NotNull CloneContext cloneContext);
        
        void collectReferences(@NotNull AcHandledObject.HandleCollector collector);
        
        @Override
        default boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
            return false;
        }
        
        @Override
        default boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
            return false;
        }
        
        @Override
        default boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
            return false;
        }
        
        @Override
        default boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
            return false;
        }
        
        @Override
        default boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
            return false;
        }
        
        @Override
        default boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
            return false;
        }
        
        /**
         * By default groups are accepted only inside the annotation scale class; implementations
         * may widen this to their own subclass markers.
         */
        default boolean isInValidClass(@NotNull DxfReadState readState) {
            return readState.isInAutocadClass(AUTOCAD_CLASS_NAME);
        }
    }
}
