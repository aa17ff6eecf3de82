/*
 * Defines the trace entity as a thin subclass that takes all geometry and I/O handling from its
 * base class. It adds only its identity: the TRACE type string and enum constant, a create method
 * that returns a fresh instance for a drawing, and double dispatch to converters and visitors. It
 * never asks for class registration for any DXF version.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;

public class AcTrace extends AcQuadrilinearBase<AcTrace> {
    //<editor-fold defaultstate="collapsed" desc="statics">
    public static final String ENTITY_TYPE = "TRACE";
    //</editor-fold>

    /**
     * Creates a trace entity in the given drawing.
     *
     * @param drawing the drawing
     */
    public AcTrace(@NotNull Drawing drawing) {
        super(drawing);
    }

    @NotNull
    @Override
    protected AcTrace create(@NotNull Drawing drawing) {
        return new AcTrace(drawing);
    }


    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S data) {
        // Passing this as AcTrace makes the converter's trace-specific overload be chosen.
        converter.convert(this, data);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_TRACE;
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }
}
