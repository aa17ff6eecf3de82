/*
 * Represents a drawing entity whose geometry is ACIS solid-modeling data, stored by one of two
 * strategies chosen in the constructor from the drawing version. Before 2013 the SAT text is kept
 * as a list of lines read from and written to encoded DXF group codes 1 and 3. From 2013 on only a
 * flag and a UUID are kept, while the geometry is read as SAB bytes from the drawing's Database
 * Sequence record found by the entity handle. DXF reading feeds setGroup, which decodes each chunk
 * and appends it, and finishRead then tidies the line list; prepareWrite and write act only for
 * R13 or newer drawings. The outer class hands most calls to the Data object and adds materials, a
 * history ID, cached isoline and silhouette data, bounds from prepared surfaces, and optional
 * dumping of raw data to files controlled by parameters.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.ds.DsValueType;
import de.torrino.ac.db.ds.SimpleProperty;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriteInterface;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.SatPrematureEndException;
import de.torrino.acis.entities.AcisFace;
import de.torrino.acis.entities.BasicGraphicalItemCollector;
import de.torrino.acis.entities.GraphicalItemCollector;
import de.torrino.acis.entities.GraphicalItemTypeFlag;
import de.torrino.acis.entities.GraphicalSurface;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Empty;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Types;
import de.torrino.geom.Accuracy;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * Entity based on the ACIS data format.
 * <p>
 * For {@link AcVersion versions} before 2013 SAT data is stored as encoded text lines in the DXF/DWG.
 * <p>
 * Starting with version 2013 the data is stored in the Database Sequence (see {@link AcDsData}). The data is
 * binary, in the ACIS SAB format.
 */
@SuppressWarnings("WeakerAccess")
public abstract class AcAcisBasedEntity<T extends AcAcisBasedEntity<T>> extends AcEntity<T> {
    /**
     * Flag that indicates that the experimental ACIS support is wanted.
     */
    public static final boolean EARLY_SUPPORT = Utility.getBooleanParameter("acis.experimental.support", false);

    /**
     * Name of the ACIS dump property.
     */
    public static final String PROP_ACIS_DUMP = "acis.dump";

    /**
     * Flag that dumps the ACIS data.
     */
    public static final boolean ACIS_DUMP = Utility.getBooleanParameter(PROP_ACIS_DUMP, false);

    /**
     * Format string for the name under which to dump the data.
     * <p>
     * Arguments: the file name of the drawing, the entity type, the entity handle and the suffix.
     */
    private static final String DUMP_NAME_FORMAT = "";

    /**
     * Format string for sub-names of dumped data.
     */
    public static final String DUMP_NAME_SUB_FORMAT = "";

    /**
     * The code for an unset UUID.
     */
    public static final String NULL_UUID = "";

    /**
     * Default accuracy for items that don't get one.
     */
    public static final Accuracy FALLBACK_ACCURACY = new Accuracy(0.01, false);

    /**
     * Flag that indicates that SAT data for read entities shall be printed as is.
     */
    private static final boolean OUTPUT_SAT_DATA = Utility.getBooleanParameter("sat.output", false);
    /**
     * Name of the SAT code property.
     */
    public static final String PROPERTY_SAT_CODE = "AC.ACIS.satCode";

    /**
     * The name of the first AutoCAD class in the class hierarchy.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbModelerGeometry";


    /**
     * Constants used only by decode, where they select which of the three mappings a character
     * gets and take part in the arithmetic of two of them.
     */
    private static final char ENCODING_CONSTANT_XOR = '_';
    private static final char ENCODING_CONSTANT_CIRCUMFLEX = '^';
    private static final char ENCODING_CONSTANT_BASE = '?';
    private static final char ENCODING_CONSTANT_MIRROR = (char) (159);
    private static final char ENCODING_CONSTANT_SPACE = ' ';

    /**
     * Shared by Data2013.getLines and DataPre2013.setSatCode to cut one SAT text into the list of
     * lines the rest of the class works with.
     */
    private static final Pattern SPLIT_LINE_PATTERN = Pattern.compile("");

    /**
     * Version-specific storage strategy. It is assigned only in the constructor and in
     * deepCopyFrom, so the drawing version at construction fixes which operations work; for
     * example, addLine and addToLastLine throw in the 2013 variant.
     */
    @NotNull
    private Data data;

    /**
     * Optional display data such as isolines and silhouettes. This class only stores it through
     * setCachedData, and deepCopyFrom here does not copy it.
     */
    @Nullable
    private CachedData cachedData;

    /**
     * List of the materials assigned to faces or edges.
     */
    @NotNull
    private List<Material> materials = new LinkedList<>();

    /**
     * History ID of the entity.
     */
    @Nullable
    private AcHandle historyID;


    /**
     * Reports the flags of the base class plus ComplexShape for DWG output; the DXF method below
     * does the same for DXF.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.ComplexShape);
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.ComplexShape);
    }

    /**
     * Creates a new ACIS-based entity.
     *
     * @param drawing the drawing in which this object will reside.
     */
    protected AcAcisBasedEntity(@NotNull Drawing drawing) {
        super(drawing);
        // Drawings of version 2013 or newer get Data2013, whose geometry lives in the Database
        // Sequence; older ones get DataPre2013, which keeps SAT text lines in the entity itself.
        this.data = drawing.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013) ? new Data2013() : new DataPre2013();
    }

    /**
     * After the base copy, data is replaced by a clone from getClone. For Data2013 this can also
     * add a copied Database Sequence record to the drawing; for DataPre2013 it copies the line
     * list. Materials, history ID and cached data are not touched by this method.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> data, @NotNull CloneContext context) {
        super.deepCopyFrom(data, context);
        this.data = ((AcAcisBasedEntity<?>) data).data.getClone(context);
    }

    /**
     * Returns the lines that comprise the SAT data.
     *
     * @return an array containing all lines. Never {@code null}.
     */
    public String[] getLines() {
        // For the 2013 variant the lines are derived from the SAB data on every call and are an
        // empty array when no data can be loaded; for the pre-2013 variant they are a fresh array
        // copied from the stored list.
        return data.getLines();
    }

    /**
     * Maps each character on its own and keeps the length. Spaces and characters below ' ' are
     * copied unchanged, '^' and characters from '?' to '_' are subtracted from the mirror
     * constant, and all others are XORed with '_'. Example: 'A' (65) lies in 63..95 and becomes
     * 159-65=94, '^'; 'a' (97) lies outside and becomes 97^95=62, '>'.
     */
    public static String decode(@NotNull String input) {
        final int l = input.length();
        StringBuilder result = new StringBuilder(l);
        for (int i = 0; i < l; i++) {
            char c = input.charAt(i);
            // Characters below the space, such as tab or newline, pass through unchanged, just
            // like the space itself.
            if (c == ENCODING_CONSTANT_SPACE) {
                result.append(c);
            } else if (c < ' ') {
                result.append(c);
            } else if (c == ENCODING_CONSTANT_CIRCUMFLEX) {
                result.append((char) (ENCODING_CONSTANT_MIRROR - c));
            } else if (c >= ENCODING_CONSTANT_BASE && c <= ENCODING_CONSTANT_XOR) {
                // Mirror step: the result is the mirror constant minus the character code, which
                // for inputs 63..95 gives 96 down to 64.
                result.append((char) (ENCODING_CONSTANT_MIRROR - c));
            } else {
                // Any other character, including those above '_' and any non-ASCII one, is XORed
                // with '_'.
                result.append((char) (c ^ '_'));
            }
        }
        return result.toString();
    }

    /**
     * Encoding applies the same character mapping as decode; write uses it on each stored line,
     * while setGroup uses decode on group codes 1 and 3.
     */
    public static String encode(@NotNull String input) {
        return decode(input);
    }

    /**
     * Returns the version code of the ACIS SAT data.
     *
     * @return the version code, always 1 for version 2013 and newer.
     */
    public short getAcisCodeVersion() {
        // Data2013 always answers 1; DataPre2013 answers its stored value, which starts at 1 and
        // is changed by group code 70.
        return data.getAcisCodeVersion();
    }

    /**
     * Sets the version code of the ACIS SAT data.
     *
     * @param acisCodeVersion the version code of the ACIS SAT data.
     */
    public void setAcisCodeVersion(short acisCodeVersion) {
        // In the 2013 variant this only logs an error and keeps nothing.
        data.setAcisCodeVersion(acisCodeVersion);
    }

    // ++++++++++++++++++++ Input and Output  ++++++++++++++++++++

    @Override
    public boolean setGroup(short groupID, short value, @NotNull DxfReadState reader)
    {
        switch (groupID) {
            // Group 70 sets the code version, which only the pre-2013 variant stores.
            case 70:    // ACIS code version
                data.setAcisCodeVersion(value);
                return true;
            case 290:   // flag
                // Any nonzero value counts as true; the pre-2013 variant only logs an error here.
                data.setFlag(value != 0);
                return true;
            default:
                return super.setGroup(groupID, value, reader);
        }
    }

    @SuppressWarnings({"ImplicitNumericConversion"})
    @Override
    public boolean setGroup(short groupID, @NotNull String value, @NotNull DxfReadState reader)
    {
        switch (groupID) {
            case 1:     // encoded line of SAT text, terminating a line
                // Group 1 ends a line: the decoded chunk is appended to the last line, then a new
                // empty line is opened for whatever follows. Example: groups 3 "ab", 1 "cd", 1
                // "ef" (after decoding) give ["abcd", "ef", ""], and finishRead later drops the
                // trailing "". In the 2013 variant both calls throw AcRuntimeException.
                data.addToLastLine(decode(value));
                data.addLine("");
                return true;
            case 3:     // encoded continuation of SAT text
                // Group 3 continues the current line without closing it, so long SAT lines can
                // arrive in several chunks.
                data.addToLastLine(decode(value));
                return true;
            case 2:     // identifier
                // Only the 2013 variant keeps the identifier; the pre-2013 variant logs an error.
                data.setUUID(value);
                return true;
            case 350:   // history ID
                // The handle text is parsed now, but historyID is set only when the reader invokes
                // the registered resolver with the matching object.
                reader.addHandleResolver(AcHandle.parseHandle(value), object -> historyID = object);
                return true;
            default:
                return super.setGroup(groupID, value, reader);
        }
    }

    // --------------------

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        // Drawings older than R13 skip preparation entirely, which matches write below producing
        // nothing for them.
        if (getDrawing().isR13orNewer()) {
            data.prepareWrite(preparator);
        }
    }

    @SuppressWarnings({"ImplicitNumericConversion"})
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException
    {
        if (getDrawing().isR13orNewer()) {
            // The common entity preamble comes first, then the version-specific groups, then the
            // history ID.
            writePreamble(writer, true);

            data.write(writer);

            // write the history ID
            if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
                // Group 350 is written only for 2007 or newer output, although setGroup accepts it
                // when reading files of any version.
                writer.write(350, historyID, null);
            }
        }
    }

    // --------------------

    @Override
    @Nullable
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    // --------------------

    @Override
    public boolean finishRead(@NotNull DxfReadState reader) {
        // The base result is kept and returned, but the data cleanup runs whatever that result is.
        boolean result = super.finishRead(reader);
        data.finishRead();
        return result;
    }

    // ++++++++++++++++++++ data ++++++++++++++++++++

    /**
     * Returns the cached data of this entity.
     * @return the cached data of this entity.<br/>May be {@code null}.
     */
    @Nullable
    public CachedData getCachedData() {
        return cachedData;
    }

    /**
     * Sets the cached data of this entity.
     * @param cachedData the cached data of this entity<br/>May be {@code null}.
     */
    public void setCachedData(@Nullable CachedData cachedData) {
        this.cachedData = cachedData;
    }

    /**
     * Returns the history ID of this entity.
     * @return the history ID of this entity.<br/>May be {@code null}.
     */
    @Nullable
    public AcHandle getHistoryID() {
        return historyID;
    }

    /**
     * Sets the history ID of this entity.
     * @param historyID the history ID of this entity.<br/>May be {@code null}.
     */
    public void setHistoryID(@Nullable AcHandle historyID) {
        this.historyID = historyID;
    }

    /**
     * Returns the materials attached to faces or edges of this object.
     *
     * @return the materials attached to this object.
     */
    @NotNull
    public List<Material> getMaterials() {
        // A read-only view, not a copy, so materials added later through addMaterial show up in a
        // view obtained earlier.
        return Collections.unmodifiableList(materials);
    }

    /**
     * Adds a new material to the list of materials.
     *
     * @param material the material to add.
     */
    public void addMaterial(@NotNull Material material) {
        // No duplicate or range check; the same material may be added more than once.
        materials.add(material);
    }

    @NotNull
    public AcisFile getAcisFile() throws AcisException {
        // Each call builds a new AcisFile: from the Database Sequence record for 2013 or newer,
        // where a missing record ends in SatPrematureEndException, or by parsing the joined text
        // lines for older versions.
        return this.data.getAcisFile();
    }

    public void setAcisFile(@NotNull AcisFile acisFile) {
        // The pre-2013 variant turns the file back into SAT text and stores it as lines, firing a
        // property change if the text differs.
        this.data.setAcisFile(acisFile);
    }


    /**
     * Writes the raw bytes to a file whose name is formatted from the drawing filename, entity
     * type, handle and subtype. Nothing happens for empty input or a drawing without a filename,
     * and any failure, including errors, is only logged as a warning.
     */
    private void dump(@NotNull byte[] data, @NotNull String subtype)
    {
        if (data.length == 0) {
            return;
        }
        String fullname = getDrawing().getFilename();
        if (fullname != null) {
            try {
                // try-with-resources closes the stream even when the write fails.
                try (OutputStream os = Files.newOutputStream(
                        Paths.get(String.format(DUMP_NAME_FORMAT, fullname, getEntityType(), getHandle(), subtype)))) {
                    os.write(data);
                }
            } catch (Throwable ex) {
                Debug.warn(ex);
            }
        }
    }

    /**
     * Sets the SAT code.
     *
     * @param satData the SAT data.
     * @throws AcisException if a problem occurs during SAT data processing.
     */
    public void setSatCode(@NotNull String satData) throws AcisException {
        // Dumping happens before the data is stored, and only for non-empty text.
        if (ACIS_DUMP && !satData.isEmpty()) {
            dump(satData.getBytes(StandardCharsets.UTF_8), "");
        }

        this.data.setSatCode(satData);
    }

    /**
     * Sets the binary SAB code.
     *
     * @param data the data array.
     * @throws AcisException if a problem occurs during SAB data processing.
     */
    public void setSabCode(@NotNull byte[] data) throws AcisException {
        // Empty arrays reach dump too, but dump returns early for them.
        if (ACIS_DUMP) {
            dump(data, "");
        }

        // The bytes are parsed as SAB first, so a parse error throws AcisException before the
        // stored data changes.
        this.data.setAcisFile(AcisFile.createFromSAB(data));
    }

    /**
     * Returns the UUID of the ACIS data of this entity.
     *
     * @return the UUID string.
     */
    @NotNull
    public String getUUID() {
        // The pre-2013 variant always answers NULL_UUID.
        return data.getUUID();
    }

    public void setUUID(@NotNull String uuid) {
        data.setUUID(uuid);
    }

    public void setUUID(@NotNull UUID uuid) {
        data.setUUID(uuid);
    }

    // ++++++++++++++++++++ Properties ++++++++++++++++++++

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);

        // Version-specific properties are reported after those of the base class.
        data.collectProperties(collector);
    }

    // ++++++++++++++++++++ Others ++++++++++++++++++++

    /**
     * Adds the bounds of this entity (or its ACIS data) to the given bounds record.
     *
     * @param vb        the bounds record.
     * @param t         the transformation matrix.
     * @param rbh       the ray bounds handling.
     * @param isVisible flag whether the entity is visible
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D vb, @NotNull Transformation3D t, @NotNull RayBoundsHandling rbh, boolean isVisible) {
        // Bounds are built from the surfaces prepared from the ACIS data; rbh and isVisible play
        // no part here. When the data cannot be loaded or parsed, the exception is logged and vb
        // keeps what it already held.
        try {
            final AcisFile file = getAcisFile();

            // The collector is told the file format version and asked for prepared surfaces only.
            final GraphicalItemCollector graphicalItemCollector = new BasicGraphicalItemCollector(file.getFileFormatVersion(), GraphicalItemTypeFlag.PreparedSurfaces);
            file.collectGraphicalItems(graphicalItemCollector, getAcColor());

            // Errors for single faces are logged with the face and do not stop processing of the
            // other surfaces.
            for (OrderedPair<?, ?> errorEncountered : graphicalItemCollector.getEncounteredErrors()) {
                Debug.error("Error when converting %0 (face %1): %2", this, errorEncountered.first, errorEncountered.second);
            }

            Collection<GraphicalSurface<AcisFace>> preparedSurfaces = graphicalItemCollector.getPreparedSurfaces();
            // With no surfaces a warning is logged and vb stays unchanged.
            if (preparedSurfaces.isEmpty()) {
                Debug.warn("No surfaces created for entity %0.", this);
            } else {
                for (GraphicalSurface<AcisFace> surface : preparedSurfaces) {
                    // Each surface adds the bounds of its control mesh, transformed by t, to vb.
                    surface.getSurface()
                            .toBasicSurface()
                            .getControlMesh()
                            .addBounds(vb, t);
                }
            }
        } catch (AcisException ex) {
            // Only AcisException is caught; runtime exceptions from surface conversion propagate
            // to the caller.
            Debug.error(ex);
        }
    }

    /**
     * Prints the entity's toString followed by every SAT line, one per row, inside braces;
     * finishRead uses it when sat.output is set.
     */
    public String toLongString() {
        String myIndent = "";
        StringBuilder result = new StringBuilder();
        result.append(toString()).append(" {\n");

        for (String line : data.getLines()) {
            result.append(myIndent).append(line).append('\n');
        }

        result.append('}');
        return result.toString();
    }

    // ++++++++++++++++++++ sub classes ++++++++++++++++++++

    public static class CachedData {
        /**
         * The center.
         */
        @NotNull
        private IPoint3D center = IPoint3D.ZERO;

        /**
         * Counter for the isoline indexes.
         */
        private int isoLineCounter;
        /**
         * The isolines.
         */
        @NotNull
        private List<Wire> isoLines = new LinkedList<>();
        /**
         * The silhouettes.
         */
        @NotNull
        private List<Silhouette> silhouettes = new LinkedList<>();

        /**
         * The ACIS data containing the silhouette entries.<br/>May be {@code null}.
         */
        @Nullable
        private AcisFile silhouetteData;

        @NotNull
        public IPoint3D getCenter() {
            return center;
        }

        /**
         * The point is stored through getCopy rather than as given.
         */
        public void setCenter(@NotNull IPoint3D center) {
            this.center = center.getCopy();
        }

        /**
         * Stored and returned only; this class does not tie it to the size of the isoline list.
         */
        public int getIsoLineCounter() {
            return isoLineCounter;
        }

        public void setIsoLineCounter(int isoLineCounter) {
            this.isoLineCounter = isoLineCounter;
        }

        @NotNull
        public List<Wire> getIsoLines() {
            // Returns the live list, so callers can change the cached isolines directly.
            return isoLines;
        }

        public void addIsoLine(@NotNull Wire isoLine) {
            isoLines.add(isoLine);
        }

        @NotNull
        public List<Silhouette> getSilhouettes() {
            return silhouettes;
        }

        public void addSilhouette(@NotNull Silhouette silhouette) {
            silhouettes.add(silhouette);
        }

        @Nullable
        public AcisFile getSilhouetteData() {
            return silhouetteData;
        }

        public void setSilhouetteData(@Nullable AcisFile silhouetteData) {
            this.silhouetteData = silhouetteData;
        }

        /**
         * Immutable silhouette of one viewport. Every setter returns a new instance with the other
         * fields shared, or this instance when the value is unchanged.
         */
        public final static class Silhouette {
            private final int viewportID;
            @NotNull
            private final IPoint3D viewTarget;
            @NotNull
            private final IVector3D viewDirection;
            @NotNull
            private final IVector3D upwardDirection;
            private final boolean perspective;
            @NotNull
            private final List<Wire> wires;

            public Silhouette(int viewportID, @NotNull IPoint3D viewTarget, @NotNull IVector3D viewDirection,
                              @NotNull IVector3D upwardDirection, boolean perspective, @NotNull List<Wire> wires) {
                this.viewportID = viewportID;
                this.viewTarget = viewTarget;
                this.viewDirection = viewDirection;
                this.upwardDirection = upwardDirection;
                this.perspective = perspective;
                this.wires = wires;
            }

            public int getViewportID()
            {
                return viewportID;
            }

            @NotNull
            public Silhouette setViewportID(int viewportID)
            {
                // Unchanged values return this, so callers must use the returned instance and
                // cannot rely on identity to spot a change.
                if (viewportID == this.viewportID) return this;
                return new Silhouette(viewportID, viewTarget, viewDirection, upwardDirection, perspective, wires);
            }

            @NotNull
            public IPoint3D getViewTarget()
            {
                return viewTarget;
            }

            @NotNull
            public Silhouette setViewTarget(@NotNull IPoint3D viewTarget)
            {
                // Equality is decided by TrafoUtil.equals; only a differing target is copied into
                // the new instance.
                if (TrafoUtil.equals(viewTarget, this.viewTarget)) return this;
                return new Silhouette(viewportID, viewTarget.getCopy(), viewDirection, upwardDirection, perspective, wires);
            }

            @NotNull
            public IVector3D getViewDirection()
            {
                return viewDirection;
            }

            @NotNull
            public Silhouette setViewDirection(@NotNull IVector3D viewDirection)
            {
                if (TrafoUtil.equals(viewDirection, this.viewDirection)) return this;
                return new Silhouette(viewportID, viewTarget, viewDirection.getCopy(), upwardDirection, perspective, wires);
            }

            @NotNull
            public IVector3D getUpwardDirection()
            {
                return upwardDirection;
            }

            @NotNull
            public Silhouette setUpwardDirection(@NotNull IVector3D upwardDirection)
            {
                if (TrafoUtil.equals(upwardDirection, this.upwardDirection)) return this;
                return new Silhouette(viewportID, viewTarget, viewDirection, upwardDirection.getCopy(), perspective, wires);
            }

            public boolean isPerspective() {
                return perspective;
            }

            @NotNull
            public Silhouette setPerspective(boolean perspective)
            {
                if (perspective == this.perspective) return this;
                return new Silhouette(viewportID, viewTarget, viewDirection, upwardDirection, perspective, wires);
            }

            @NotNull
            public List<Wire> getWires() {
                return wires;
            }

            @NotNull
            public Silhouette setWires(@NotNull Collection<Wire> wires)
            {
                // Unlike the other setters this always builds a new instance, and it copies the
                // collection into an unmodifiable list; the constructor, by contrast, keeps the
                // list it is given.
                return new Silhouette(viewportID, viewTarget, viewDirection, upwardDirection, perspective, Collections.unmodifiableList(new ArrayList<>(wires)));
            }
        }

        /**
         * A transformation attached to a wire.
         */
        public final static class Transform {
            @NotNull
            private final IVector3D xAxis;
            @NotNull
            private final IVector3D yAxis;
            @NotNull
            private final IVector3D zAxis;
            @NotNull
            private final IVector3D translation;
            private final double scale;
            private final boolean rotating;
            private final boolean reflecting;
            private final boolean shearing;

            /**
             * Stores all values as given, without copying or checks.
             */
            public Transform(@NotNull IVector3D xAxis, @NotNull IVector3D yAxis, @NotNull IVector3D zAxis,
                             @NotNull IVector3D translation, double scale, boolean rotating, boolean reflecting,
                             boolean shearing)
            {
                this.xAxis = xAxis;
                this.yAxis = yAxis;
                this.zAxis = zAxis;
                this.translation = translation;
                this.scale = scale;
                this.rotating = rotating;
                this.reflecting = reflecting;
                this.shearing = shearing;
            }

            @NotNull
            public IVector3D getXAxis() {
                return xAxis;
            }

            @NotNull
            public IVector3D getYAxis() {
                return yAxis;
            }

            @NotNull
            public IVector3D getZAxis() {
                return zAxis;
            }

            @NotNull
            public IVector3D getTranslation() {
                return translation;
            }

            public double getScale() {
                return scale;
            }

            public boolean isRotating() {
                return rotating;
            }

            public boolean isReflecting() {
                return reflecting;
            }

            public boolean isShearing() {
                return shearing;
            }
        }

        /**
         * This class represents one entry of the isoline or silhouette data.
         */
        public final static class Wire {
            /**
             * The type of this entry.
             */
            private final byte type;
            private final int marker;
            private final short color;
            private final int acisIndex;
            @NotNull
            private final List<IPoint3D> points;
            @Nullable
            private final Transform transform;

            /**
             * The points are wrapped in an unmodifiable view, not copied, so later changes to the
             * passed list remain visible through getPoints.
             */
            public Wire(byte type, int marker, short color, int acisIndex, @NotNull List<IPoint3D> points, @Nullable final Transform transform) {
                this.type = type;
                this.marker = marker;
                this.color = color;
                this.acisIndex = acisIndex;
                this.points = Collections.unmodifiableList(points);
                this.transform = transform;
            }

            public byte getType() {
                return type;
            }

            public int getMarker() {
                return marker;
            }

            public short getColor() {
                return color;
            }

            public int getAcisIndex() {
                return acisIndex;
            }

            @NotNull
            public List<IPoint3D> getPoints() {
                return points;
            }

            @Nullable
            public Transform getTransform()
            {
                return transform;
            }
        }
    }

    /**
     * This class represents a material assignment to a sub-entity (face or edge).
     */
    public static class Material {
        private final int idLow;
        private final int idHigh;
        @NotNull
        private final AcMaterial material;

        /**
         * Stores the two ids and the material as given, without checking their order or range.
         */
        public Material(int idLow, int idHigh, @NotNull AcMaterial material) {
            this.idLow = idLow;
            this.idHigh = idHigh;
            this.material = material;
        }

        public int getIdLow() {
            return idLow;
        }

        public int getIdHigh() {
            return idHigh;
        }

        @NotNull
        public AcMaterial getMaterial() {
            return material;
        }
    }

    /**
     * Contract for the version-specific storage. Operations a variant does not support either log
     * an error and do nothing, or throw, depending on the variant and method.
     */
    protected interface Data extends DxfWriteInterface, PropertyInfoProvider {
        boolean getFlag();

        void setFlag(boolean flag);

        @NotNull
        String getUUID();

        void setUUID(@NotNull UUID uuid);

        void setUUID(@NotNull String uuid);

        short getAcisCodeVersion();

        void setAcisCodeVersion(short acisCodeVersion);

        @NotNull
        AcisFile getAcisFile() throws AcisException;

        void setAcisFile(@NotNull AcisFile acisFile);

        void setSatCode(@NotNull String code) throws AcisException;

        /**
         * Returns the lines that comprise the SAT data.
         *
         * @return an array containing all lines. Never {@code null}.
         */
        @NotNull
        String[] getLines();

        void addLine(@NotNull String line);

        void addToLastLine(@NotNull String line);

        void finishRead();

        @NotNull
        Data getClone(@NotNull CloneContext context);
    }

    /**
     * Non-static inner class, so it reaches the enclosing entity's drawing and handle to find its
     * Database Sequence record.
     */
    private class Data2013 implements Data {
        /**
         * Flag written and read as group 290.
         */
        private boolean flag;
        /**
         * The UUID.
         */
        @NotNull
        private String uuid = NULL_UUID;

        private Data2013() {
            // nothing to do
        }

        private Data2013(@NotNull Data2013 data) {
            this.flag = data.flag;
            this.uuid = data.uuid;
        }

        // ++++++++++++++++++++ input/output ++++++++++++++++++++

        @Override
        public boolean getFlag() {
            return flag;
        }

        @Override
        public void setFlag(boolean flag)
        {
            this.flag = flag;
        }

        @Override
        @NotNull
        public String getUUID() {
            return uuid;
        }

        @Override
        public void setUUID(@NotNull UUID uuid) {
            this.uuid = String.format("", uuid);
        }

        @Override
        public void setUUID(@NotNull String uuid) {
            this.uuid = uuid;
        }


        @Override
        public short getAcisCodeVersion()
        {
            // Always 1, whatever was set.
            return 1;
        }

        @Override
        public void setAcisCodeVersion(short acisCodeVersion)
        {
            // Only logs; the value is dropped.
            Debug.error("setAcisCodeVersion() unsupported in versions %0 and newer!", AcVersion.VERSION_ACAD_2013);
        }


        @Override
        public void setAcisFile(@NotNull AcisFile acisFile)
        {
            throw new AcInternalException("Not yet implemented!");
        }


        @Override
        @NotNull
        public AcisFile getAcisFile() throws AcisException {
            // Looks up the drawing's Database Sequence data, then the record for this handle, then
            // its SAB property. A missing step, a value that is not a byte array, or a failed
            // parse (logged first) all end in SatPrematureEndException.
            final AcDsData dsData = getDrawing().getAcdsData();
            if (dsData != null) {
                final AcDsRecord record = dsData.getAcisRecord(getHandle());
                if (record != null) {
                    @Nullable SimpleProperty satData = record.getProperty("");
                    if (satData != null && satData.getValue().getValueType() == DsValueType.ByteArray) {
                        try {
                            byte[] data = (byte[]) satData.getValue().getData();
                            if (ACIS_DUMP) {
                                dump(data, "");
                            }
                            // A new AcisFile is parsed from the bytes on every call; nothing is
                            // cached.
                            return AcisFile.createFromSAB(data);
                        } catch (Exception ex) {
                            Debug.error(ex);
                        }
                    }
                }
            }
            // Reached whenever no file could be built, so callers get an exception instead of
            // null.
            throw new SatPrematureEndException();
        }

        @Override
        @NotNull
        public String[] getLines() {
            final String satCode = getSatCode();
            // No loadable data gives an empty array, never null.
            return satCode == null ? Empty.STRING_ARRAY : SPLIT_LINE_PATTERN.split(satCode);
        }

        @Override
        public void addLine(@NotNull String line)
        {
            // Text groups 1 and 3 are not accepted for this variant, so such groups read into a
            // 2013 or newer entity make setGroup throw.
            throw new AcRuntimeException("");
        }

        @Override
        public void addToLastLine(@NotNull String line)
        {
            throw new AcRuntimeException("");
        }

        @Override
        public void finishRead()
        {
            // nothing to do
        }

        @Override
        public void setSatCode(@NotNull String code) throws AcisException
        {
            // The SAT text is parsed before it is handed on, so invalid text throws AcisException
            // first.
            setAcisFile(AcisFile.createFromSAT(code));
        }

        /**
         * Converts the loaded SAB file to SAT text. Any failure is logged and gives null, which
         * callers treat as having no SAT text.
         */
        @Nullable
        private String getSatCode() {
            AcisFile acisFile = null;
            try {
                acisFile = getAcisFile();
            } catch (AcisException ex) {
                Debug.error(ex);
            }

            if (acisFile != null) {
                try {
                    return acisFile.getSatContent(false);
                } catch (AcisException ex) {
                    Debug.error(ex);
                }
            }
            return null;
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator)
        {
            // nothing to do
        }

        @SuppressWarnings({"ImplicitNumericConversion"})
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException
        {
            // Only the flag and UUID go into DXF for this variant; the geometry stays in the
            // Database Sequence.
            writer.write(290, flag);
            writer.write( 2, uuid);
        }

        @SuppressWarnings({"ImplicitNumericConversion", "MagicCharacter"})
        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> collector)
        {
            collector.accept(ObjectPropertyInfo.get("", flag, 290));
            collector.accept(ObjectPropertyInfo.get("", uuid, new int[]{2}));

            // The SAT text property is reported only when the data could be loaded and converted.
            String satCode = getSatCode();
            if (satCode != null) {
                collector.accept(ObjectPropertyInfo.get("", satCode, new int[]{1, 3}));
            }
        }

        /**
         * Creates a new UUID to use for the Database Sequence data.
         *
         * @return the formatted UUID value.
         */
        private String makeUUID()
        {
            // A new random UUID, formatted for storage.
            return String.format("", UUID.randomUUID());
        }

        @Override
        @NotNull
        public Data getClone(@NotNull CloneContext context) {
            // With the rwtest parameter set, the clone keeps the UUID and no record is copied.
            // Otherwise an unset UUID stays unset, any other gets a fresh random one, and the
            // source entity's Database Sequence record is deep-copied into the drawing.
            Data2013 result = new Data2013();
            result.flag = flag;

            if (Utility.getBooleanParameter("rwtest", false)) {
                result.uuid = this.uuid;
            } else {
                // Example: a source UUID equal to NULL_UUID gives a clone with NULL_UUID; any
                // other value is replaced by makeUUID.
                result.uuid = NULL_UUID.equals(this.uuid)
                        ? NULL_UUID
                        : result.makeUUID();

                // now handle the DB Sequence data
                final AcDsData dsData = AcAcisBasedEntity.this.getDrawing().getAcdsData();
                if (dsData != null) {
                    // The record is looked up by the source entity's handle, not the clone's.
                    final AcDsRecord record = dsData.getAcisRecord(AcAcisBasedEntity.this.getHandle());
                    if (record != null) {
                        // make a deep copy of the record
                        dsData.addRecord(new AcDsRecord(record, context));
                    }
                }
            }

            return result;
        }
    }

    /**
     * Keeps the SAT text itself as a list of lines, filled by setGroup or setSatCode, and joins
     * them with newlines whenever the whole text is needed.
     */
    private class DataPre2013 implements Data {
        /**
         * The lines of the ACIS SAT data.
         */
        @NotNull
        private final List<String> lines;

        /**
         * The ACIS code version used by the entity.
         */
        private short acisCodeVersion = 1;

        /**
         * Starts empty; reading appends to it through addLine and addToLastLine.
         */
        private DataPre2013() {
            this.lines = new LinkedList<>();
            // the member will be filled when reading the entity
        }

        private DataPre2013(@NotNull DataPre2013 data) {
            // The copy gets its own list, so edits to the clone do not reach the source.
            this.lines = new ArrayList<>(data.lines);
            this.acisCodeVersion = data.acisCodeVersion;
        }

        // ++++++++++++++++++++ input/output ++++++++++++++++++++

        @Override
        public boolean getFlag()
        {
            // Always false; the flag is not kept before 2013.
            return false;
        }

        @Override
        public void setFlag(boolean flag)
        {
            // Only logs; the flag is dropped.
            Debug.error("set() unsupported in versions before %0!", AcVersion.VERSION_ACAD_2013);
        }


        @Override
        @NotNull
        public String getUUID()
        {
            // Always NULL_UUID, since no identifier is kept before 2013.
            return NULL_UUID;
        }

        @Override
        public void setUUID(@NotNull UUID uuid)
        {
            Debug.error("setUUID() unsupported in versions before %0!", AcVersion.VERSION_ACAD_2013);
        }

        @Override
        public void setUUID(@NotNull String uuid)
        {
            Debug.error("setUUID() unsupported in versions before %0!", AcVersion.VERSION_ACAD_2013);
        }


        @Override
        public short getAcisCodeVersion() {
            return acisCodeVersion;
        }

        @Override
        public void setAcisCodeVersion(short acisCodeVersion)
        {
            this.acisCodeVersion = acisCodeVersion;
        }


        @Override
        @NotNull
        public AcisFile getAcisFile() throws AcisException
        {
            // Parses the newline-joined lines anew on each call.
            return AcisFile.createFromSAT(getSatCode());
        }

        @Override
        public void setAcisFile(@NotNull AcisFile acisFile)
        {
            try {
                // Conversion errors are logged and the current lines are kept.
                setSatCode(acisFile.getSatContent(false));
            } catch (AcisException ex) {
                Debug.error(ex);
            }
        }

        /**
         * Replaces all lines with the given ones, dropping the last if it is blank after trimming.
         * Example: ["a", "b", "  "] gives L=3 and thisLen=2, so ["a", "b"] is stored. An empty
         * argument makes lines[L - 1] throw ArrayIndexOutOfBoundsException.
         */
        void setSatText(@NotNull String... lines)
        {
            final int L = lines.length;
            int thisLen = lines[L - 1].trim().isEmpty() ? L - 1 : L;

            this.lines.clear();
            this.lines.addAll(Types.asList(lines, 0, thisLen));
        }

        @Override
        public void setSatCode(@NotNull String value)
        {
            // The new text is compared with the current joined text, so storing the same text
            // again changes nothing and fires no event.
            String oldSatData = getSatCode();
            if (!value.equals(oldSatData)) {
                setSatText(SPLIT_LINE_PATTERN.split(value));
                // The listener gets the old joined text and the new value as passed, before the
                // blank-line trimming done by setSatText.
                AcAcisBasedEntity.this.firePropertyChange(AcAcisBasedEntity.PROPERTY_SAT_CODE, oldSatData, value);
            }
        }

        @NotNull
        public String getSatCode()
        {
            // Lines are joined with '\n' only, without a trailing newline.
            return Types.join("\n", lines);
        }

        @Override
        @NotNull
        public String[] getLines()
        {
            // Returns a snapshot; changing the array does not change the stored lines.
            return lines.toArray(Empty.STRING_ARRAY);
        }

        @Override
        public void addLine(@NotNull String line)
        {
            lines.add(line);
        }

        @Override
        public void addToLastLine(@NotNull String value)
        {
            // Makes sure a line exists, so the first chunk read can be appended without a
            // preceding group 1.
            if (lines.isEmpty()) {
                addLine("");
            }
            int i = lines.size() - 1;
            String line = lines.get(i);
            lines.set(i, line + value);
        }

        @Override
        public void finishRead()
        {
            // Runs after reading. It first removes the empty line opened by the last group 1, then
            // checks the new last line for a broken end marker.
            if (!lines.isEmpty()) {
                // drop a trailing empty line
                int index = lines.size() - 1;
                if ("".equals(lines.get(index))) {
                    lines.remove(index--);
                }

                // repair the end marker of the SAT data
                if (lines.get(index).startsWith("")) {
                    Debug.warn("Trying to repair broken SAT data!");

                    // The last line is replaced by the end marker text; when more than two lines
                    // exist, list entry 1 is adjusted as well.
                    lines.set(index, "End-of-ACIS-data");
                    if (index > 1) {
                        lines.set(1, lines.get(1).replace("", ""));
                    }
                }
            }

            // With sat.output set, the whole text is printed to standard output.
            if (OUTPUT_SAT_DATA) {
                System.out.println(toLongString());
            }

            // Dumps the final text as UTF-8 after any cleanup, so the file shows what the entity
            // now holds.
            if (ACIS_DUMP) {
                dump(getSatCode().getBytes(StandardCharsets.UTF_8), "");
            }
        }

        @Override
        public void prepareWrite(@NotNull WritePreparator preparator)
        {
            // nothing to do
        }

        @SuppressWarnings({"HardcodedLineSeparator", "ImplicitNumericConversion", "NullArgumentToVariableArgMethod", "HardCodedStringLiteral"})
        @Override
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException
        {
            // Group 70 is written first, then each line is encoded and written with codes 1 and 3,
            // the same terminating and continuation codes setGroup reads.
            writer.writeInt16(70, getAcisCodeVersion());
            for (String line : lines) {
                AcFileObject.writeExtendedString(writer, 1, 3, encode(line));
            }
        }

        @Override
        public void collectProperties(@NotNull Consumer<PropertyInfo> collector)
        {
            // Reports the code version under group 70 and the joined SAT text under groups 1 and
            // 3.
            collector.accept(ObjectPropertyInfo.get("infREGIONacisCodeVersion", Short.valueOf(acisCodeVersion), new int[]{70}));
            collector.accept(ObjectPropertyInfo.get("", getSatCode(), new int[]{1, 3}));
        }

        @Override
        @NotNull
        public Data getClone(@NotNull CloneContext context) {
            // Copies the lines and code version; no Database Sequence record is involved before
            // 2013.
            Data pre2013 = new DataPre2013(this);
            return pre2013;
        }
    }
}
