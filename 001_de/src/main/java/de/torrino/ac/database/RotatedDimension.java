/*
 * Dimension subtype that adds one rotation angle to the aligned-dimension data kept by its base
 * class, read from code 50 in degrees and written back after the base output. Copies reuse the
 * base copy and then take the source's rotation.
 */
package de.torrino.ac.database;

import unnamed.Angle;
import unnamed.CountingWriter;
import unnamed.ReadContext;

/**
 * (Rotated) dimension.
 */
public class RotatedDimension extends BasicAlignedDimension<RotatedDimension> {
    /**
     * 50
     */
    private Angle rotation;

    public RotatedDimension(de.torrino.autocad.Document proto) {
        super(proto);
        rotation = Angle.ZERO_DEGREES;
    }

    @Override
    protected void copyFrom(DbObject<?> src, CopyContext context) {
        super.copyFrom(src, context);
        final RotatedDimension source = (RotatedDimension) src;
        rotation = source.rotation;
    }

    @Override
    protected RotatedDimension newCopy(de.torrino.autocad.Document proto) {
        return new RotatedDimension(proto);
    }

    /**
     * Starts from the zero-rotation defaults, then lets proto apply the values it collected while
     * reading.
     */
    RotatedDimension(DimensionProto proto, ReadContext context)  {
        this(proto.getDocument());
        proto.copyTo(this, context);
    }

    /**
     * Returns the type of the dimension.
     *
     * @return the dimension type
     */
    @Override
    public DimensionType getDimensionType() {
        return DimensionType.Standard;
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    public void setRotation(Angle rotation) {
        this.rotation = rotation;
    }

    @Override
    public String getClassMarker() {
        return "AcDbRotatedDimension";
    }

    @Override
    public boolean onDouble(short key, double value, ReadContext context) {
        switch (key) {
            // Code 50 is taken as degrees, so 90.0 becomes a quarter turn.
            case 50: this.rotation = Angle.fromDegrees(value); return true;
        }
        return super.onDouble(key, value, context);
    }


    @Override
    public void visitTable(CountingWriter r) {
        super.visitTable(r);
        // Written only when the rotation differs from 0, so the default leaves out code 50.
        r.writeValueIfChanged(50, rotation, 0.);
        writeSubclassMarker(r, "AcDbRotatedDimension");
    }
}
