/*
 * Reads a POLYLINE record and picks the PolylineKindFactory that will build its entity, from the
 * flags in code 70 or the subclass marker in code 100. Each choice calls ctx.enterSection. onEnd
 * uses the 2D factory when neither code chose one. loadEntity then builds through the chosen
 * factory, or through the 2D one whenever twoD is true.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * A polyline in AutoCAD.
 */
class PolylineProto extends ProtoEntity<PolylineProto> {
    /**
     * Stateless shared instances; the factory field only ever points at one of these four.
     */
    private static final PolylineKindFactory twoDFactory = new Polyline2dFactory();
    private static final PolylineKindFactory threeDFactory = new Polyline3dFactory();
    private static final PolylineKindFactory meshFactory = new PolygonMeshFactory();
    private static final PolylineKindFactory faceFactory = new PolyFaceFactory();
    /**
     * Set by the last code 70 value or recognised code 100 marker read, so a later value replaces
     * an earlier choice.
     */
    private PolylineKindFactory factory;

    /**
     * Creates a new instance of this entity.
     *
     * @param document that is the owner of this entity.
     */
    PolylineProto(Document document) {
        super(document);
    }

    @Override
    protected PolylineProto newCopy(Document document) {
        return new PolylineProto(document);
    }

    @Override
    public boolean onShort(short dxfCode, short value, ReadContext ctx) {
        switch (dxfCode) {
            case 70: {
                final EnumFlags<PolylineTypeFlags> v = PolylineTypeFlags.fromFlags(value);
                // Checks run in the order PolyFace, Mesh, ThreeDimensional, so a value with both
                // the PolyFace and Mesh flags picks the face factory. A value with none of the
                // three picks 2D.
                if (v.contains(PolylineTypeFlags.PolyFace)) {
                    factory = faceFactory;
                    ctx.enterSection();
                } else if (v.contains(PolylineTypeFlags.Mesh)) {
                    factory = meshFactory;
                    ctx.enterSection();
                } else if (v.contains(PolylineTypeFlags.ThreeDimensional)) {
                    factory = threeDFactory;
                    ctx.enterSection();
                } else {
                    factory = twoDFactory;
                    ctx.enterSection();
                }
                break;
            }
        }

        return super.onShort(dxfCode, value, ctx);
    }

    @Override
    public boolean onString(short dxfCode, String dxfValue, ReadContext ctx) {
        switch (dxfCode) {
            case 100:
                // Unrecognised markers leave the factory unchanged and do not call enterSection.
                switch (dxfValue) {
                    case "AcDb2dPolyline":
                        factory = twoDFactory;
                        ctx.enterSection();
                        break;
                    case "AcDb3dPolyline":
                        factory = threeDFactory;
                        ctx.enterSection();
                        break;
                    case "AcDbPolygonMesh":
                        factory = meshFactory;
                        ctx.enterSection();
                        break;
                    case "AcDbPolyFace":
                        factory = faceFactory;
                        ctx.enterSection();
                        break;
                }
                break;
        }
        return super.onString(dxfCode, dxfValue, ctx);
    }

    @Override
    public boolean onEnd(ReadContext ctx) {
        // Normalizing the extrusion falls back to the 2D factory when none was chosen before.
        if (factory == null) {
            factory = twoDFactory;
        }
        // enterSection is called here whether or not a factory was chosen earlier.
        ctx.enterSection();
        return super.onEnd(ctx);
    }

    @Override
    public String getTypeName() {
        return "POLYLINE";
    }

    @Override
    public AcadEntity<?> loadEntity(ReadContext ctx, boolean twoD) {
        // twoD overrides the chosen kind. Without twoD, a factory must have been picked or onEnd
        // must have run, or factory is still null here.
        if (twoD) {
            return twoDFactory.create(this, ctx);
        }
        return factory.create(this, ctx);
    }
}
