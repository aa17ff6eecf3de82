package de.torrino.ac.db.context;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.ModelBackReferenceLostRuntimeException;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.PropertyInfo;
import de.torrino.ac.db.PropertyInfoProvider;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.generics.util.IReference;
import de.torrino.i18n.I18n;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The base class for all context data objects.
 *
 * <h3>DXF-related information</h3>
 * <em>group codes</em>
 * <table summary='ObjectContextData group code and meaning'>
 * <thead>
 * <tr><td>Group<td>Explanation
 * <tbody>
 * <tr><td>70</td><td>Context data version</td></tr>
 * <tr><td>290</td><td>Default flag</td></tr>
 * </tbody>
 * </table>
 * <p>The context data block start ({@link #CONTEXT_DATA_START_GROUP}) and end ({@link #CONTEXT_DATA_END_GROUP})
 * groups are provided by this class.
 * <p>This is the write order of context data:
 * <ol>
 *     <li>Subclass <code>AcDbObjectContextData</code>:
 *     <ol>
 *         <li><code>70</code>: data version (4 = AutoCAD 2010 or newer, 3 = before)</li>
 *         <li><code>290</code>: default flag</li>
 *     </ol>
 *     </li>
 *     <li>The subclass-specific data</li>
 * </ol>
 *
 */
public abstract class ObjectContextData<T extends ObjectContextData<T>> implements DxfIOInterface, PropertyInfoProvider {

    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbObjectContextData";

    /**
     * This is the root of all context data resource tags used by subclasses.
     */
    static final String I18N_PREFIX = "ContextData:";

    /**
     * The context data block start string.
     */
    public static final String CONTEXT_DATA_START_MARKER = "CONTEXT_DATA{";

    /**
     * The context data block start code.
     */
    public static final short CONTEXT_DATA_START_CODE = 300;

    /**
     * The context data block end marker string.
     */
    public static final String END_MARKER = "}";

    static {
        // Runs once on class load, so that the tags under I18N_PREFIX can be resolved.
        I18n.addAppResourceBase("de.torrino.ac.db.context.AcContextResourceBundle");
    }

    /**
     * A {@link DxfGroup} for the context data block opening mark.
     */
    public static final DxfGroup CONTEXT_DATA_START_GROUP = new DxfStringGroup(CONTEXT_DATA_START_CODE,
            CONTEXT_DATA_START_MARKER);

    /**
     * A {@link DxfGroup} for the context data block ending mark.
     */
    public static final DxfGroup CONTEXT_DATA_END_GROUP = new DxfStringGroup((short)(CONTEXT_DATA_START_CODE + 1), END_MARKER);

    /**
     * A function mapping of {@link AcVersion} to default context data object version.
     * This function returns 3 for Acad versions lower than ACad 2010 and returns 4 for greater or equal
     * ACad 2010.
     */
    public static final Function<AcVersion, Short> DEFAULT_VERSION_BY_DRAWING_VERSION =
            version -> version.isSameOrNewer(AcVersion.VERSION_ACAD_2010) ? (short) 4 : (short) 3;

    /**
     * The reference to the drawing this context object belongs to.
     */
    private final IReference<Drawing> drawingRef;

    /**
     * The context version.
     * <p>For DXF, this is group 70.
     */
    private short contextVersion;

    /**
     * The default flag.
     * For DXF, this is group 290.
     */
    private boolean defaultFlag;


    /**
     * Create a new object context data object.
     * @param drawing the drawing this context data belongs to
     */
    protected ObjectContextData(@NotNull Drawing drawing) {
        // Only a back reference is kept. getDrawing fails once the drawing is gone.
        this.drawingRef = drawing.getDrawingBackReference();
        // A drawing of AutoCAD 2010 or newer gets version 4, and an older one gets 3.
        this.contextVersion = DEFAULT_VERSION_BY_DRAWING_VERSION.apply(drawing.getVersion());
        this.defaultFlag = false;
    }

    /**
     * Create a copy of an object context data object for cloning.
     * @param source the source object
     */
    protected ObjectContextData(@NotNull ObjectContextData<?> source) {
        // Copies share the source's drawing reference.
        this.drawingRef = source.drawingRef;
        this.contextVersion = source.contextVersion;
        this.defaultFlag = source.defaultFlag;
    }

    /**
     * Collect object references.
     * Every implementation should pass all object references to <code>handleCollector</code>.
     *
     * @param handleCollector an {@link AcHandledObject.HandleCollector HandleCollector}, not <code>null</code>
     */
    public abstract void collectReferences(@NotNull AcHandledObject.HandleCollector handleCollector);

    /**
     * Return the drawing this context data belongs to.
     *
     * @return a {@link Drawing}, not <code>null</code>
     */
    @NotNull
    public Drawing getDrawing() {
        final Drawing drawing = drawingRef.get();
        // This never returns null. A lost drawing raises ModelBackReferenceLostRuntimeException
        // instead.
        if (drawing == null) {
            throw new ModelBackReferenceLostRuntimeException();
        }
        return drawing;
    }

    /**
     * Return the data version.
     *
     * @return 3 (prior to AutoCAD 2010) or 4 (2010 or higher)
     */
    public short getContextVersion() {
        return contextVersion;
    }

    /**
     * Define the data version.
     *
     * @param contextVersion 3 (prior to AutoCAD 2010) or 4 (2010 or higher).
     */
    public void setContextVersion(short contextVersion) {
        // There is no range check, and any short is written unchanged as group 70.
        this.contextVersion = contextVersion;
    }

    /**
     * Return the default flag.
     *
     * @return the default flag
     */
    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    /**
     * Define the default flag.
     *
     * @param defaultFlag the default flag to set
     */
    public void setDefaultFlag(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    // ************************************************************************************* DxfIOInterface implementation

    @Override
    public boolean setGroup(short c, double d, @NotNull DxfReadState state) {
        // Returning false tells the caller this object did not consume the group.
        return false;
    }

    @Override
    public boolean setGroup(short c, short s, @NotNull DxfReadState state) {
        // Groups 70 and 290 are taken regardless of the current subclass. Subclasses that reuse
        // one of these codes must check their class or intercept it before calling super.
        switch (c) {
            case 70:
                contextVersion = s;
                return true;

            case 290:
                defaultFlag = s != 0;
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean setGroup(short c, int i, @NotNull DxfReadState state) {
        return false;
    }

    @Override
    public boolean setGroup(short c, long l, @NotNull DxfReadState state) {
        return false;
    }

    @Override
    public boolean setGroup(short c, @NotNull String s, @NotNull DxfReadState state) {
        return false;
    }

    @Override
    public boolean setGroup(short c, @NotNull byte[] b, @NotNull DxfReadState state) {
        return false;
    }

    @SuppressWarnings("unused")
    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // Nothing is pending at the base level, so reading always succeeds here.
        return true;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {
    }

    /**
     * Subclasses call super.write first, so this marker, 70 and 290 always precede their own data.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException {
        /*
         * Group 70: Context version
         * Group 290: is default
         */
        AcFileObject.writeSubclassMarker(extendedDxfWriter, AUTOCAD_CLASS_NAME);
        // Group 70 is written as a 16-bit value to match the short field read back by setGroup.
        extendedDxfWriter.writeInt16(70, contextVersion);
        extendedDxfWriter.write(290, defaultFlag);
    }

    @SuppressWarnings("unused")
    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer) {
    }

    /**
     * Write embedded context data (if implemented)
     * @param extendedDxfWriter the {@link ExtendedDxfWriter} to which the data must be written
     * @throws AcException in case of any error
     */
    public abstract void writeEmbedded(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException;

    /**
     * Create a deep copy of this object.
     * This function should return the actual {@link ObjectContextData} type.
     *
     * @param cloneContext the clone context, not <code>null</code>
     * @return the derived object context data object, not <code>null</code>
     */
    @NotNull
    public abstract T getDeepCopy(@NotNull CloneContext cloneContext);

}
