package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.ObjectContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

import java.util.function.Consumer;

/**
 * Helper base class for (concrete) {@link AcObject} implementations which make use of {@link ObjectContextData}.
 *
 * Implements the common {@link AcObject} interface and allows setting of the DXF and collecting properties
 * for the {@link ObjectContextData}. Subclasses need to implement {@link AcObject#accept(AcObjectVisitor)}
 * and {@link AcObject#create(Drawing)}, and also {@link AcObject#getDxfRecordName()} and
 * {@link AcObject#getMainAutocadClassName()}.
 *
 * Of course, the {@link ObjectContextData} of the object can be fetched using {@link #getContextData()}.
 *
 * @param <T> type of the object class itself
 * @param <C> type of the context data object
 */
public abstract class AcObjectContextData<T extends AcObjectContextData<T, C>, C extends ObjectContextData<C>> extends AcObject<T> {
    /** AutoCAD class name of this class */
    public static final String AUTOCAD_CLASS_NAME = "AcDbObjectContextData";

    /** The context data object (never {@code null}) */
    @NotNull
    protected C contextData;

    /**
     * Constructor with drawing and context data.
     * @param drawing    the drawing this object belongs to
     * @param contextData the context data belonging to this object
     */
    public AcObjectContextData(@NotNull Drawing drawing, @NotNull C contextData) {
        super(drawing);
        this.contextData = contextData;
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcObjectContextData<?, ?> src = (AcObjectContextData<?, ?>) source;
        // The unchecked cast holds because source is always an object of this same class, so its
        // deep copy has type C; sharing the instance instead would let changes to the copy alter
        // the source.
        this.contextData = (C) src.contextData.getDeepCopy(cloneContext);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector handleCollector) {
        super.collectReferences(handleCollector);
        // Handles held by the context data must be reported too, or objects it refers to could be
        // dropped or left unmapped when copying.
        contextData.collectReferences(handleCollector);
    }

    // =================================================================================================================
    // --- DxfRead

    @Override
    public boolean setGroup(short code, short value, @NotNull final DxfReadState state) {
        // Groups are routed to the context data only while the reader is inside this AutoCAD
        // class; codes of 999 and above stay with the superclass, so comments and extended data
        // never reach the context data.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME) && code < 999) {
            return contextData.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        // Same routing as for the short groups, but a string group can also carry the code 100
        // subclass marker, which has to be handled here before the context data sees it.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME) && code < 999) {
            // subclass marker switches the current AutoCAD class
            if (code == 100) {
                // Switching the current class ends the context-data section: once the marker names
                // another class, later groups no longer pass the check above and go to the
                // superclass.
                state.setCurrentAutocadClass(value);
                return true;
            }
            return contextData.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME) && code < 999) {
            return contextData.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME) && code < 999) {
            return contextData.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME) && code < 999) {
            return contextData.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME) && code < 999) {
            return contextData.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
        super.prepareWrite(writePreparator);
        // Runs after the superclass step so the base object is prepared before the context data.
        contextData.prepareWrite(writePreparator);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Writes only the common object header; everything specific to this type comes from the
        // context data, so subclasses add no groups of their own.
        writePreamble(writer, false);
        contextData.write(writer);
    }

    // =================================================================================================================
    // --- Properties

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        // Context data properties follow the base ones, keeping the base entries first in the
        // collected list.
        contextData.collectProperties(collector);
    }

    // =================================================================================================================
    // --- simple Getters

    /**
     * Gets the context data object.
     *
     * @return the context data; never {@code null}
     */
    @NotNull
    public C getContextData() {
        return contextData;
    }
}
