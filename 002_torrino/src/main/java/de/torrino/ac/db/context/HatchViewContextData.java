package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcHatch;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.CoordHelper;
import de.torrino.ac.db.ObjectPropertyInfo;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.trafo.IVector3D;

import java.util.function.Consumer;

/**
 * Hatch view context data.
 *
 * <h3>DXF-related information</h3>
 * <p>The {@link #setGroup(short, short, DxfReadState) setGroup} method for short values has a further
 * definition: In case of an <code>AcDbHatchViewContextData</code> autocad class, it handles group 290 (flag).
 * <p>The {@link #setGroup(short, double, DxfReadState) setGroup} method for double values has a further
 * definition: In case of an <code>AcDbHatchViewContextData</code> autocad class, it handles the following
 * groups:
 * <table summary='HatchViewContextData flags/bits'>
 * <thead>
 * <tr><th>Group<th>Meaning
 * </thead>
 * <tbody>
 * <tr><td class="code">10...30</td><td>View direction</td></tr>
 * <tr><td class="code">51</td><td>(Pattern) rotation angle</td></tr>
 * </tbody>
 * </table>
 * <p>The {@link #setGroup(short, String, DxfReadState) setGroup} method for String values has a further
 * definition: In case of an <code>AcDbHatchViewContextData</code> autocad class, it handles group 330
 * (viewport handle).
 * <p>This is the write order of <code>HatchViewContextData</code> data:
 * <ol>
 *     <li>{@link AcFileObject#writeSubclassMarker(ExtendedDxfWriter, String) AcDbHatchViewContextData} subclass marker,
 *         followed by</li>
 *     <li><code>330</code>: viewport handle</li>
 *     <li><code>10, 20, 30</code>: view direction vector</li>
 *     <li><code>51</code>: view twist angle (rotation of the pattern)</li>
 *     <li><code>290</code>: flag (fix rotation)</li>
 * </ol>
 *
 *
 */
public class HatchViewContextData extends HatchScaleData<HatchViewContextData> {
    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbHatchViewContextData";

    /**
     * Tag keys extend the common context data prefix, so they sit under the same resource bundle
     * as the base class keys.
     */
    static final String I18N_PREFIX = ObjectContextData.I18N_PREFIX + "HatchViewContext:";

    static final String I18N_TAG_VIEWPORT = I18N_PREFIX + "viewport";
    static final String I18N_TAG_VIEW_DIRECTION = I18N_PREFIX + "viewDirection";
    static final String I18N_TAG_PATTERN_TWIST_ANGLE = I18N_PREFIX + "viewTwistAngle";
    static final String I18N_TAG_UNKNOWN_FLAG = I18N_PREFIX + "fixRotation";

    @Nullable
    private AcViewport viewport;

    @NotNull
    private IVector3D viewDirection;

    @NotNull
    private Angle patternRotation;

    private boolean flag;


    /**
     * Create new hatch viewport rotation context data.
     */
    public HatchViewContextData() {
        // Without a viewport, the data looks along the Z axis with no pattern rotation, and the
        // viewport stays null.
        this.viewDirection = IVector3D.Z_AXIS;
        this.patternRotation = Angle.ZERO_DEGREES;
    }

    /**
     * Create new hatch viewport rotation context data.
     * In case <code>viewport</code> is <code>null</code>, default view direction and rotation are used.
     * @param hatch the {@link AcHatch} for which the context data should be created
     * @param viewport the {@link AcViewport} or <code>null</code>
     */
    public HatchViewContextData(@NotNull AcHatch hatch, @Nullable AcViewport viewport) {
        super(hatch);
        // This check runs before the viewport is stored in the field.
        hatch.checkSameDrawing(viewport);
        this.viewport = viewport;
        // A null viewport gives the same defaults as the no-argument constructor.
        this.viewDirection = viewport != null ? viewport.getViewDirection() : IVector3D.Z_AXIS;
        this.patternRotation = viewport != null ? viewport.getViewTwistAngle() : Angle.ZERO_DEGREES;
    }

    /**
     * Create a copy of a {@link HatchViewContextData} while cloning.
     *
     * @param source the source
     * @param cloneContext the clone context
     */
    public HatchViewContextData(@NotNull HatchViewContextData source, @NotNull CloneContext cloneContext) {
        super(source, cloneContext);
        // The clone's viewport is set only when the clone listener fires. Until then, and if it
        // never fires, the copy holds null rather than the source's viewport.
        if (source.viewport != null) {
            cloneContext.addCloneListener(source.viewport.getHandle(), CloneContext.CloneCreation.DontCreate,
                    (ent, clone) -> this.viewport = clone.getObjectAs(AcViewport.class)
            );
        }
        // Vector and angle references are shared with the source, not copied.
        this.viewDirection = source.viewDirection;
        this.patternRotation = source.patternRotation;
        this.flag = source.flag;
    }

    @Override
    public void collectReferences(@NotNull AcHandledObject.HandleCollector handleCollector) {
        // The viewport is passed even when it is null, because it is the only object reference
        // this data holds.
        handleCollector.add(viewport);
    }

    @Override
    public boolean setGroup(short c, short s, @NotNull DxfReadState state) {
        // Group 290 is also the default flag of ObjectContextData. It is taken as this flag only
        // while inside the AcDbHatchViewContextData subclass, and otherwise falls through to the
        // superclass.
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            if (c == 290) {
                flag = s != 0;
                return true;
            }
        }

        return super.setGroup(c, s, state);
    }

    @Override
    public boolean setGroup(short c, double d, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (c) {
                case 10:
                case 20:
                case 30:
                    // Each of the groups 10, 20 and 30 replaces one coordinate, so the vector is
                    // complete only after all three have been read.
                    viewDirection = CoordHelper.set(viewDirection, c, d);
                    return true;
                case 51:
                    // Group 51 is read in degrees.
                    patternRotation = Angle.degrees(d);
                    return true;
            }
        }

        return super.setGroup(c, d, state);
    }

    @Override
    public boolean setGroup(short c, @NotNull String value, @NotNull DxfReadState state) {
        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            if (c == 330) {
                // Handle 0 means no viewport. The group is still consumed, and the viewport stays
                // unchanged.
                final long handle = AcHandle.parseHandle(value);
                if (handle != 0) {
                    // Handles are resolved only after reading, because the viewport may appear
                    // later in the file.
                    state.addHandleResolver(handle, h -> viewport = h.getObjectAs(AcViewport.class));
                }
                return true;
            }
        }

        return super.setGroup(c, value, state);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException {
        super.write(extendedDxfWriter);

        /*
         * Group 100: "AcDbHatchViewContextData"
         * Group 330: viewport handle
         * Group 10: view direction
         * Group 51: view twist angle
         * Group 290: fix rotate angle
         */
        AcFileObject.writeSubclassMarker(extendedDxfWriter, AUTOCAD_CLASS_NAME);

        // Writes happen in the order setGroup expects. This 290 comes after the subclass marker,
        // so the reader attributes it to this class and not to the default flag.
        extendedDxfWriter.writeHandle(330, viewport);
        extendedDxfWriter.write(10, viewDirection);
        extendedDxfWriter.write(51, patternRotation);
        extendedDxfWriter.write(290, flag);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer) {
        super.collectProperties(propertyInfoConsumer);

        propertyInfoConsumer.accept(ObjectPropertyInfo.get(I18N_TAG_VIEWPORT, viewport, viewport, 330));
        propertyInfoConsumer.accept(ObjectPropertyInfo.get(I18N_TAG_VIEW_DIRECTION, viewDirection, new int[]{10, 20, 30}));
        propertyInfoConsumer.accept(ObjectPropertyInfo.get(I18N_TAG_PATTERN_TWIST_ANGLE, patternRotation, new int[]{51}));
        propertyInfoConsumer.accept(ObjectPropertyInfo.get(I18N_TAG_UNKNOWN_FLAG, flag, 290));
    }

    @NotNull
    @Override
    public HatchViewContextData getDeepCopy(@NotNull CloneContext cloneContext) {
        return new HatchViewContextData(this, cloneContext);
    }

    @Override
    public boolean isInValidClass(@NotNull DxfReadState state) {
        // The object is valid inside its own subclass or any class accepted by the superclass.
        return state.isInAutocadClass(AUTOCAD_CLASS_NAME) || super.isInValidClass(state);
    }

    /**
     * Return the viewport for which this context data object describes a hatch property.
     * @return an {@link AcViewport}, or <code>null</code>
     */
    @Nullable
    public AcViewport getViewport() {
        return viewport;
    }

    /**
     * Define the viewport for which this context data object describes a hatch property.
     * @param viewport an {@link AcViewport}, or <code>null</code>
     */
    public void setViewport(@Nullable AcViewport viewport) {
        this.viewport = viewport;
    }

    /**
     * Return the view direction.
     * @return a vector, not <code>null</code>
     */
    @NotNull
    public IVector3D getViewDirection() {
        return viewDirection;
    }

    /**
     * Define the view direction. The parameter value is copied.
     * @param viewDirection a vector, not <code>null</code>
     */
    public void setViewDirection(@NotNull IVector3D viewDirection) {
        // The view direction is copied, while the pattern rotation is kept by reference.
        this.viewDirection = viewDirection.getCopy();
    }

    /**
     * Return the pattern rotation angle.
     * @return an {@link Angle}, not <code>null</code>
     */
    @NotNull
    public Angle getPatternRotation() {
        return patternRotation;
    }

    /**
     * Define the pattern rotation angle.
     * @param patternRotation a non-<code>null</code> {@link Angle}
     */
    public void setPatternRotation(@NotNull Angle patternRotation) {
        this.patternRotation = patternRotation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public Angle getHatchPatternAngle() {
        // The hatch pattern angle is the view twist angle of this context.
        return patternRotation;
    }

    /**
     * Return the unknown flag value.
     * @return a flag
     */
    public boolean hasFlag() {
        return flag;
    }

    /**
     * Define the unknown flag value.
     * @param flag a flag
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
