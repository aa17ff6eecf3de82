/*
 * Models a SHAPE entity: a glyph from the SHX big font of a text style, placed at a position with
 * size, rotation, aspect ratio and slant. The glyph is found by number when one is set, otherwise
 * by name, and setting the style or the number keeps name and number in step through the font.
 * After loading, the entity picks the first shape style whose font holds the named glyph. A local
 * transform built from the geometry is applied to the glyph outline when bounds are collected, and
 * the fields are written back as DXF groups.
 */
package de.torrino.ac.database;

import unnamed.Quaternion;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.ac.fonts.TextFont;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.Collection;
import java.util.List;

import unnamed.AffineTransform3D;
import unnamed.Angle;
import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.ClipUtils;
import unnamed.Coords3D;
import unnamed.CountingWriter;
import unnamed.DrawableShape;
import unnamed.EnumFlags;
import unnamed.FontContext;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.PointData;
import unnamed.ReadContext;
import unnamed.ShxShape;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector3;

/**
 * A SHAPE entity.
 */
public class ShapeSymbol extends AcadEntity<ShapeSymbol> {
    private final Vector3 position = new Vector3();
    private double size;
    private String shapeName;
    /**
     * -1 means no number is known, in which case getShape falls back to the name.
     */
    private int shapeNumber = -1;
    private Angle rotation = Angle.ZERO_DEGREES;
    private double aspectRatio = 1.0;
    private Angle slantAngle = Angle.ZERO_DEGREES;

    TextStyle textStyle;

    ShapeSymbol(Document context) {
        super(context);
        this.shapeName = "";
        // Starts with the document's standard style until loading or copying picks another.
        textStyle = context.getStandardStyle();
    }

    @Override
    protected void copyFrom(DbObject<?> object, CopyContext k) {
        super.copyFrom(object, k);
        final ShapeSymbol s = (ShapeSymbol)object;
        this.position.set((PointData) s.position);
        this.size = s.size;
        this.shapeName = s.shapeName;
        this.shapeNumber = s.shapeNumber;
        this.rotation = s.rotation;
        this.aspectRatio = s.aspectRatio;
        this.slantAngle = s.slantAngle;

        // The source style is resolved into the target document, falling back to that document's
        // standard style; the listener lets the copy context set this object's style field
        // directly.
        this.textStyle = s.textStyle.resolveOrDefault(
                k.getDocument().getStandardStyle(),
                k, CreateMode.SharedCreate, new ShapeStyleListener(this));
    }

    @Override
    protected ShapeSymbol newCopy(Document context) {
        return new ShapeSymbol(context);
    }

    public void setPosition(Point2 position) {
        if (!Transforms.equals3D(position, this.position)) {
            // The old value is copied out first because the final position vector is overwritten
            // in place.
            Point3 p = new Point3(this.position);
            this.position.set((Coords3D) position);
            firePropertyChange("AC.SHAPE.position", p, position);
        }
    }

    public void setSize(double size) {
        if (size != this.size) {
            double d = this.size;
            this.size = size;
            firePropertyChange("AC.SHAPE.size", d, size);
        }
    }

    public void setRotation(Angle rotation) {
        if (!rotation.equals(this.rotation)) {
            Angle a = this.rotation;
            this.rotation = rotation;
            firePropertyChange("AC.SHAPE.rotationAngle", a, rotation);
        }
    }

    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio != this.aspectRatio) {
            double d = this.aspectRatio;
            this.aspectRatio = aspectRatio;
            firePropertyChange("AC.SHAPE.aspectRatio", d, aspectRatio);
        }
    }

    public void setSlantAngle(Angle slantAngle) {
        if (!slantAngle.equals(this.slantAngle)) {
            Angle a = this.slantAngle;
            this.slantAngle = slantAngle;
            firePropertyChange("AC.SHAPE.slantAngle", a, slantAngle);
        }
    }

    public void setTextStyle(TextStyle ts) {
        final TextStyle oldStyle = this.textStyle;
        // Styles are compared by reference. After a change, the name is refreshed from the number
        // when a number is known, otherwise the number is looked up from the name, both in the new
        // style's font.
        if (ts != oldStyle) {
            this.textStyle = ts;
            if (shapeNumber >= 0) {
                updateNameFromNumber();
            } else {
                updateNumberFromName();
            }
            firePropertyChange("AC.STYLE", oldStyle, ts);
        }
    }

    public void setShapeNumber(int shapeNumber) {
        if (shapeNumber != this.shapeNumber) {
            // Updates the name from the font but fires no property change.
            this.shapeNumber = shapeNumber;
            updateNameFromNumber();
        }
    }

    public Shape getShape() {
        // The number takes priority; an empty name with no number yields null without touching the
        // font.
        if (shapeNumber >= 0) {
            return loadShapeByNumber(this.textStyle, this.shapeNumber);
        }
        if (shapeName.isEmpty()) {
            return null;
        }
        return loadShapeByName(this.textStyle, this.shapeName);
    }

    private static Shape loadShapeByName(TextStyle ts, String name) {
        // Returns null with a warning when the style has no big font, and with an error when that
        // font is not a FontContext or lacks the glyph; the outline follows the style's vertical
        // setting.
        final TextFont bigFont = ts.getBigFont();
        if (bigFont == null) {
            Debug.warn("Couldn't load shape font %0", ts.getFontName());
            return null;
        }
        if (!(bigFont instanceof FontContext)) {
            Debug.error("Shape font is not SHX!");
            return null;
        }
        final FontContext font = (FontContext)bigFont;
        final ShxShape shape = font.getGlyphByName(name);
        if (shape == null) {
            Debug.error("Shape %0 is not found in SHX file %1", name, font.getFontName());
            return null;
        }
        return shape.getGlyph().getShape(ts.isVertical());
    }

    private static Shape loadShapeByNumber(TextStyle ts, int number) {
        final TextFont bigFont = ts.getBigFont();
        if (bigFont == null) {
            Debug.warn("Couldn't load shape font %0", ts.getFontName());
            return null;
        }
        if (!(bigFont instanceof FontContext)) {
            Debug.error("Shape font is not SHX!");
            return null;
        }
        final FontContext font = (FontContext)bigFont;
        final ShxShape shape = font.findGlyph(number);
        if (shape == null) {
            Debug.error("Shape %0 is not found in SHX file %1", number, font.getFontName());
            return null;
        }
        return shape.getGlyph().getShape(ts.isVertical());
    }

    /**
     * Applies the entity's own transform, or identity, on top of the local shape transform.
     */
    public Transform3D getTransform3() {
        return this.getTransformOrIdentity().multiply(computeTransform());
    }

    /**
     * Builds translation × rotation × scale-and-shear. With size 2, aspect ratio 0.5 and slant
     * 45°, sx = 2 × 0.5 = 1, the shear term is 2 × tan 45° = 2, and y and z both scale by 2.
     */
    public Transform3D computeTransform() {
        final double sx = this.size * this.aspectRatio;
        final double sx_slant = this.size * this.slantAngle.tan();
        final double sy = this.size;
        return Transforms.translation3DOf((Coords3D) this.position)
                .multiply(Transforms.rotation3D(this.rotation.getRadians()))
                .multiply(new AffineTransform3D(
                        sx, sx_slant, 0,
                        0, sy, 0,
                        0, 0, sy
                ));
    }

    // DbObject stuff

    @Override
    public boolean onDouble(short groupCode, double d, ReadContext n) {
        // Groups 10, 20 and 30 set the position axes chosen by Coords.axisOf; groups 50 and 51 are
        // read as degrees.
        switch (groupCode) {
        case 10:
        case 20:
        case 30:
            this.position.setCoordinate(Coords.axisOf(groupCode), d);
            return true;
        case 40:
            this.size = d;
            return true;
        case 41:
            this.aspectRatio = d;
            return true;
        case 50:
            this.rotation = Angle.fromDegrees(d);
            return true;
        case 51:
            this.slantAngle = Angle.fromDegrees(d);
            return true;
        }
        return super.onDouble(groupCode, d, n);
    }

    @Override
    public boolean onString(short groupCode, String stringData, ReadContext n) {
        switch (groupCode) {
        case 2:
            this.shapeName = stringData;
            return true;
        }
        return super.onString(groupCode, stringData, n);
    }

    @Override
    public boolean onEnd(ReadContext settings) {
        // Only a named shape triggers the search. For each style list the last entry is taken and
        // non-shape styles are skipped. The first style whose font can load the name becomes the
        // style, otherwise the style is left unchanged. Each failed try logs through
        // loadShapeByName.
        if (!shapeName.isEmpty()) {
            for (List<? extends TextStyle> ll : getDocument().getTextStyleList().values()) {
                final TextStyle ts = ll.get(ll.size() - 1);
                if (!ts.isShape()) continue;
                if (loadShapeByName(ts, shapeName) != null) {
                    textStyle = ts;
                    break;
                }
            }
        }
        return super.onEnd(settings);
    }

    @Override
    public String getTypeName() {
        return "SHAPE";
    }

    @Override
    public EntityType getEntityType() {
        return EntityTypes.SHAPE;
    }

    // Draw abstraction

    @Override
    public void drawWithMode(BoundingBox box, Transform3D t, ReferenceLoadMode mode) {
        // Nothing is added when the glyph cannot be loaded.
        final Shape s = getShape();
        if (s != null) {
            final DrawableShape<?> drawable = new DrawableShape<>(
                    ClipUtils.toPath(s),
                    getTransform3(),
                    false);
            box.addSegments(drawable.transformed(t).getPath());
            // A nonzero thickness adds a second copy of the outline shifted along the upward
            // direction by the thickness, e.g. 3 units for thickness 3, so the box covers both
            // faces.
            if (getThickness() != 0.0) {
                final Transform3D t2 = t.multiply(Transforms.translation3DOf(
                        (Coords3D) getUpwardDir().multiply(getThickness())));
                box.addSegments(drawable.transformed(t2).getPath());
            }
        }
    }

    @Override
    protected boolean isSupported(de.torrino.autocad.DrawingVersion t) {
        // Reports no drawing version as supported.
        return false;
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbShape";
    }

    /////// Internal processing ///////

    private void updateNameFromNumber() {
        // Leaves the name unchanged when there is no number, when the big font is not SHX, or when
        // the glyph is missing.
        if (this.shapeNumber >= 0) {
            final TextFont bigFont = textStyle.getBigFont();
            if (bigFont instanceof FontContext) {
                final FontContext font = (FontContext)bigFont;
                final ShxShape shape = font.findGlyph(this.shapeNumber);
                if (shape != null) {
                    this.shapeName = shape.getName();
                }
            }
        }
    }

    private void updateNumberFromName() {
        // Leaves the number unchanged when the name is empty, when the big font is not SHX, or
        // when no glyph has that name.
        if (!shapeName.isEmpty()) {
            final TextFont bigFont = textStyle.getBigFont();
            if (bigFont instanceof FontContext) {
                final FontContext font = (FontContext)bigFont;
                final ShxShape shape = font.getGlyphByName(this.shapeName);
                if (shape != null) {
                    this.shapeNumber = shape.getNumber();
                }
            }
        }
    }

    @Override
    public void visitEntity(ChangeListener settings) {
        super.visitEntity(settings);
    }

    @Override
    public void visitTable(CountingWriter _w) {
        writeNamedEntity(_w, true);
        // Only the name is written, not the shape number; after reloading, the number stays -1 and
        // the glyph is found by name.
        _w.writePoint3d(10, position);
        _w.addDouble(40, size);
        _w.addString(2, shapeName);
        // Quaternion, aspect ratio and slant are written only when they differ from their defaults
        // of 0, 1.0 and 0.
        _w.writeValueIfChanged(50, rotation, 0.0);
        _w.writeDoubleIfChanged(41, aspectRatio, 1.0);
        _w.writeValueIfChanged(51, slantAngle, 0.0);
        writeUpwardDir(_w);
        writeExtras(_w);
    }

    @Override
    public void collect(Collection<Node> collection) {
        super.collect(collection);
        collection.add(ValueEntry.create("infSHAPEpos", position, 10));
        collection.add(ValueEntry.create("infSHAPEsize", size, new int[]{40}));
        collection.add(ValueEntry.create("infSHAPEname", shapeName, new int[]{2}));
        collection.add(ValueEntry.create("infSHAPErotation", rotation, new int[]{50}));
        collection.add(ValueEntry.create("infSHAPEaspectRatio", aspectRatio, new int[]{41}));
        collection.add(ValueEntry.create("infSHAPEslantAngle", slantAngle, new int[]{51}));
        collection.add(ValueEntry.create("infSHAPEstyle", textStyle, textStyle));
        // Reports whether the glyph currently loads, which goes through the font lookup and may
        // log.
        collection.add(ValueEntry.create("infSHAPEloaded", getShape() != null));
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S s) {
        visitor.visit(this, s);
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }
}
