/*
 * Models a face with up to four 3D corners plus a short bitmask of edges not to draw, and reads it
 * from and writes it to DXF group codes. Corners live in a fixed four-slot array where a null slot
 * means an absent corner. Parsing fills slots by group code, and setCorners fills a prefix and
 * nulls the rest. The bounds, translation and corner-list methods stop at or trim off those nulls.
 * Writing emits the preamble, the four corners, the edge mask and then the inherited trailing
 * data.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Representation of a 3D face.
 *
 */
public class Ac3dFace extends AcEntity<Ac3dFace> {
    /** The pure entity type. */
    public static final String ENTITY_TYPE = "3DFACE";
    /** The Autocad sub class name. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbFace";
    /** Property name for change event: {@link #invisibleLines} */
    public static final String PROPERTY_INVISIBLE_LINES = ENTITY_TYPE + ".invisbleLines";

    /**
     * Fixed at four slots; null marks an absent corner.
     */
    private IPoint3D[] corners = new IPoint3D[4];

    /**
     * A bitmask indicating which lines must not
     * be displayed.
     */
    protected short invisibleLines;

    /**
     * Instantiates a new 3D face.
     *
     * @param parent the parent
     */
    public Ac3dFace(@NotNull Drawing parent) {
        super(parent);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        super.deepCopyFrom(source, context);

        final Ac3dFace other = (Ac3dFace) source;
        // Copies the four point references slot for slot, nulls included, into this face's own
        // array; the point objects themselves are not duplicated.
        System.arraycopy(other.corners, 0, corners, 0, corners.length);

        invisibleLines = other.invisibleLines;
    }

    @NotNull
    @Override
    protected Ac3dFace create(@NotNull Drawing drawing) {
        return new Ac3dFace(drawing);
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 10: case 11: case 12: case 13:
            case 20: case 21: case 22: case 23:
            case 30: case 31: case 32: case 33:
                // The last digit selects the corner: group 21 gives index 1. The full group code
                // goes to CoordHelper.set together with the slot's current point, which is still
                // null for the first group seen for that corner.
                int index = groupCode % 10;
                corners[index] = CoordHelper.set(corners[index], groupCode, value);
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
        switch (groupCode) {
            case 70:
                // Group 70 holds the edge mask; it is stored directly, without the change event
                // that setInvisibleLines fires.
                invisibleLines = value;
                return true;
        }
        return super.setGroup(groupCode, value, state);
    }

    @Override
    public <T> void convert(@NotNull AcConverter<T> converter, T data) {
        converter.convert(this, data);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Gets the invisble lines.
     *
     * @return the invisible lines
     */
    public final short getInvisibleLines() {
        return invisibleLines;
    }

    /**
     * Sets the invisible lines.
     *
     * @param invisibleLines the new invisible lines
     */
    public void setInvisibleLines(short invisibleLines) {
        // The event fires only on a real change and carries the old and new mask; setting the same
        // mask again does nothing.
        if (invisibleLines != this.invisibleLines) {
            short oldValue = this.invisibleLines;
            this.invisibleLines = invisibleLines;
            firePropertyChange(PROPERTY_INVISIBLE_LINES, oldValue, invisibleLines);
        }
    }

    /**
     * Sets this face's corner. To set less than four
     * corners, pass less than four parameters to this
     * method.
     *
     * @param corners the corners
     */
    public void setCorners(@NotNull IPoint3D... corners) {
        // Accepts one to four corners; zero or more than four throw before the array is touched.
        if (corners.length == 0) {
            throw new IllegalArgumentException("Need at least 1 corner!");
        }
        if (corners.length > this.corners.length) {
            throw new IllegalArgumentException("Need at maximum 4 corners!");
        }
        System.arraycopy(corners, 0, this.corners, 0, corners.length);
        // Passing three corners sets slot 3 to null, so a previously stored fourth corner does not
        // survive.
        if (corners.length < this.corners.length) {
            Arrays.fill(this.corners, corners.length, this.corners.length, null);
        }
    }

    /**
     * Returns a list with this face's corner.
     * The resulting list can have less than four
     * corners if (parts of) the 3D face is degenerated.
     *
     * @param force4corners {@code true} if the list must have four entries,
     *                      in this case some points may appear twice
     * @return a list with corner points
     */
    @NotNull
    public List<IPoint3D> getCorners(boolean force4corners) {
        int cornerCount = this.corners.length;
        // Counts back over trailing null slots: corners A, B, null, null give a count of 2. A null
        // between set corners is not skipped, and all four null return an empty list.
        for (; cornerCount > 0 && corners[cornerCount-1] == null; cornerCount--) {
        }
        if (cornerCount <= 0) {
            return Collections.emptyList();
        }

        if (force4corners || cornerCount == this.corners.length) {
            return Types.asList(this.corners, 0, cornerCount);
        } else {
            // Make sure, list contains four corners
            List<IPoint3D> result = new ArrayList<IPoint3D>(this.corners.length);
            result.addAll(Types.asList(this.corners, 0, cornerCount));
            for (int i = cornerCount; i < this.corners.length; i++) {
                result.add(corners[cornerCount-1]);
            }

            return result;
        }
    }

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // The preamble comes first, then the corners as 10..13, the mask as 70, the inherited
        // groups, and extended data and embedded objects last.
        writePreamble(writer, true);

        // 10..13 - corners
        for (int i = 0; i < this.corners.length; i++) {
            // Group code is 10 plus the slot, so slot 2 becomes group 12; each of the four slots
            // is passed, whether set or null.
            writer.write(10 + i, this.corners[i]);
        }

        // 70 - invisible lines
        writer.writeInt16(70, getInvisibleLines(), 0);

        writeUpward(writer);

        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);

        consumer.accept(ObjectPropertyInfo.get("inf3DFACEinvisibleLines", invisibleLines, 70));
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_3DFACE;
    }

    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @NotNull
    @Override
    public Transformation3D getBasicInsertionTransformation() {
        // Returns identity, so callers such as addBounds apply only their own transform to the
        // stored corners.
        return Transformation3D.IDENTITY;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        return false;
    }

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo,
                          @NotNull RayBoundsHandling rayBoundsHandling, boolean addLineWidth) {
        // Stops at the first null slot; with corners A, null, C only A is added to the bounds.
        for (IPoint3D corner : corners) {
            if (corner == null)
                break;
            bounds.add(trafo.mult(corner));
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        final ImmutableVector3D offset = new ImmutableVector3D(dx, dy, dz);

        for (int i = 0; i < corners.length; i++) {
            // As in addBounds, the shift stops at the first null slot; each earlier corner is
            // replaced by a new point moved by the offset.
            if (corners[i] == null)
                break;
            corners[i] = corners[i].plus(offset);
        }
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }
}
