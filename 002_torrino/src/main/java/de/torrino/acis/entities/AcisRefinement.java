package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ACIS representation of the refinement entity (<i>refinement</i> in older format versions; <i>eye_refinement</i> in newer ones).
 * It encapsulates information about the correlated surface.
 * {@inheritDoc}.
 */
public class AcisRefinement extends AcisEntity {

    /**
     * The tag name under which refinement data is written into the legacy SatFile
     */
    public static final String TAG_NAME = "eye_refinement";

    /**
     * The tag name under which refinement data is written into the legacy SatFile
     * in older format versions.
     */
    public static final String OLD_TAG_NAME = "refinement";

    /**
     * This marker ends the tagged field list in newer format versions. Readers compare it after
     * trimming and lower-casing.
     */
    private static final String END_TAG = "end_fields";

    /**
     * Grid mode.
     * The original documentation was frankly spoken not very helpful:\n
     * grid_on => 1 (forces construction of a grid),\n
     * grid_off => 0 (prevents construction of a grid),\n
     * grid_on_off => -1 (forbids the grid on planar and elliptical planar surfaces,\n
     * but allows it on other surfaces. This depends on value for surfmode)
     */
    private Integer gridMode;

    /**
     * Triangulation mode;<br>
     * values: 0, 1
     */
    private Integer triangulationMode;

    /**
     * Surface mode.
     * Select a surface plane on which to base the triangulation:\n
     * -1 = surf_opt (optimized)\n
     *  0 = surf_uv  (parameter space)\n
     *  1 = surf_z   (in plane perpendicular to z - axis)\n
     *  2 = surf_nrm (in plane perpendicular to face normal\n
     *  Use this field only if gmode == grid_on
     */
    private Integer surfaceMode;

    /**
     * Adjust mode adjust is applied in direction dictated by the value for surfmode.\n
     * The possible modes are:\n
     *  adj_sil_and_surf  =  0    Adjusts grid lines on silhouettes
     *  adj_surf_only     =  1    Adjusts grid lines on silhouettes only if the
     * planar surface rectangle includes the surface boundary
     *  adj_sil_only      =  2    Adjusts grid lines on silhouettes, even if they
     * do not fall within the extent of the grid
     */
    private Integer adjustMode;

    /**
     * grid grading bitfield.
     * On this method, a grid is generated, designed to extend to the limits of the model\n
     * Nonadaptive grid options include the following options (which may be  set in addition to the 'adaptive'
     * grading option):\n
     *  rulesur bit - is set in gmode if surface rulings are to be forced to follow the grid directions.\n
     *  surfwt bit - is set in gmode if the surface is to be dealt with using uv parameters\n
     * A sameleng bit may also be set, to force the grid to the same scale in both u and v directions.
     */
    private Integer gradingMode;

    /**
     * Post check mode: -1, 0, 1, or 2
     */
    private Integer postCheckMode;

    /**
     * Surface tolerance, STOL, for deviation of the facets from the surface.\n
     * The closer the points of the facets are to the surface, the lower is
     * STOL. The parameter default_stol normally provides an adequate tolerance.
     * In rare cases, the application should alter this default value for the STOL parameter.
     */
    private Double surfaceTolerance;


    /**
     * Normal Tolerance.<br>
     * NTOL value is the difference in degrees between the normal to the surface and the normal to the plane
     * of two adjacent faces. The default value for ntol is equivalent to default_ntol = 3, (corresponding to
     * three degrees). In the absence of an initial tolerance, this value is the default normal tolerance in
     * attempting to connect independently constructed facets.\n\n
     * From AMI: if ntol is set to 180 it disables all surface orientation checks
     */
    private Double normalTolerance;

    /**
     * Maximum edge length, HMAX, for edges that intersect adjacent trimming curves. Set the default value on the system
     * variable, refv_max_edge_len, which by default is set to -1.0.\n\n
     * From AMI:<br>
     * Maximum edge size for facets generated out of this type of database surface.<br>
     * Val  < 0 = off<br>
     * Val  > 0 = edge size<br>
     * Val == 0 = use calculated default value
     */
    private Double maximumEdgeLength;

    /**
     * Grid Aspect Ratio, GRIDAR, controls the 'squareness' of the grid pattern. The current default allows a maximum''
     * aspect ratio ofapproximately 2.5 in mix databases (used by MiD) while an approximate value of 16 is used for
     * MoI databases.
     */
    private Double gridAspectRatio;

    /**
     * maximum grid lines = 100 (possible values 4 - 200)\n
     * A surface maximum of 9600 is imposed on the total number of grid lines. If there are both u and v grid lines
     * (i.e. the default), a check is made to ensure both the u and v directions do not exceed sqrt(9600). This check
     * can be overridden by setting the last argument (adj) in eye_set_rend to a value of 2.\n
     * From AMI:<br>
     * maximum number of grid lines to generate on any given face
     */
    private Integer maximumGridLines;

    /**
     * minimum number of u grid lines
     */
    private Integer minimumUGridLines;

    /**
     * minimum number of v grid lines
     */
    private Integer minimumVGridLines;

    /**
     * Silhouette tolerance, DSIL, controls the effect of the distance between a facet's plane and the silhouette''
     * edge of the surface.\n
     * The default value based on the size of the drawing view is set by the parameter default_dsil.
     */
    private Double silhouetteTolerance;

    /**
     * Flatness Tolerance, FLATNESS_TOL, is the maximum distance, measured in
     * the coordinate space that one must go from a valid refinement to
     * an edge or loop to avoid over-refinement.
     */
    private Double flatnessTolerance;

    /**
     * Pixel Area Tolerance.<br>
     * Used (possibly) as size of pixels when refining at sampled distance, defaults to 3.
     */
    private Double pixelAreaTolerance;

    /**
     * Calc Mode
     */
    private Integer calc;

    /**
     * Conv Mode
     */
    private Integer conv;

    /**
     * Minimum level.<br>
     * Specified quantity of facetting.<br>
     * Only used in older format versions.
     */
    private int minLevel;

    /**
     * Maximum level.<br>
     * Specified quantity of facetting.<br>
     * Only used in older format versions.
     */
    private int maxLevel;

    /**
     * Maximum aspect ratio.<br>
     * Specified quantity of facetting.<br>
     * Only used in older format versions.
     */
    private double maxAspectRatio;

    /**
     * Maximum sides mode.<br>
     * Specified quantity of facetting.<br>
     * Only used in older format versions.
     */
    private int maximumSidesMode;


    /**
     * Creates a new instance of {@code AcisRefinement} and adds it to the file.
     *
     * @param file the owning file
     */
    public AcisRefinement(@NotNull final AcisFile file) {
        super(file);
    }

    @Override
    @NotNull
    public String getTag(final int version) {
        // The tag name depends on the target version. An entity read from an old file is written
        // back under the new name when it is saved in a newer version.
        return version >= THREEDEYE_REF_VERSION ? TAG_NAME : OLD_TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull final AcisReader reader) throws AcisException {
        super.readOwnDataFrom(reader);
        // Files of version THREEDEYE_REF_VERSION or later store tagged "name value" pairs. Older
        // files store a fixed positional list of values.
        if (reader.getFileFormatVersion() >= THREEDEYE_REF_VERSION) {
            String s;
            // Tag names are trimmed and lower-cased before lookup, so " GRID" and "grid" both
            // match. The loop runs until the "end_fields" marker, so the fields may come in any
            // order and any of them may be left out.
            while (!END_TAG.equals(s = reader.readString().trim().toLowerCase())) {
                // A field that does not appear in the file keeps its previous value, which is null
                // on a fresh instance. The writer later uses that null to leave the field out
                // again.
                final Helper helper = HELPER_MAP.get(s);
                // An unknown tag stops the read. The value that follows it has an unknown type, so
                // there is no way to skip over it and go on.
                if (helper == null) {
                    throw new AcisException("Unexpected refinement tag: " + s);
                }
                // The helper reads exactly one value, an int or a double depending on the field,
                // and stores it directly in this entity.
                helper.read(reader, this);
            }
            // Whatever remains on the record line after the end marker is consumed and thrown
            // away, so the next entity starts reading at a clean position.
            reader.readRest();
        } else {
            // The order of the positional fields must match writeOwnDataTo exactly. Swapping two
            // of these reads shifts every later value into the wrong field.
            minLevel = reader.readInt();
            maxLevel = reader.readInt();
            flatnessTolerance = reader.readDouble();
            silhouetteTolerance = reader.readDouble();
            surfaceTolerance = reader.readDouble();
            normalTolerance = reader.readDouble();
            pixelAreaTolerance = reader.readDouble();
            maxAspectRatio = reader.readDouble();
            maximumSidesMode = reader.readInt();
            // Older files may carry trailing data that this class does not model. It is logged
            // rather than rejected, so such files still load.
            final String s = reader.readRest();
            if (!s.trim().equals("")) {
                Debug.warn("Encountered extra refinement data for version %0: \"%1\"", reader.getFileFormatVersion(), s);
            }
        }
    }

    @Override
    protected void writeOwnDataTo(@NotNull final AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // The version test has to agree with readOwnDataFrom and getTag. Otherwise a file gets
        // written in a layout that its own tag name does not announce.
        if (writer.getFileFormatVersion() >= THREEDEYE_REF_VERSION) {
            // HELPER_MAP is a LinkedHashMap, so fields are always written in the order they were
            // registered in the static block. That keeps the output stable from one save to the
            // next.
            for (final Map.Entry<String, Helper> e : HELPER_MAP.entrySet()) {
                // Each helper writes its tag and value only when the field is non-null. Fields
                // that were missing on read stay missing on write.
                e.getValue().write(writer, e.getKey(), this);
            }
            // The end marker must always be written, even when every field is null. The reader
            // loops until it finds this marker.
            writer.writeString(END_TAG);
        } else {
            // The positional order here mirrors the legacy branch of readOwnDataFrom.
            writer.writeInt(minLevel);
            writer.writeInt(maxLevel);
            writer.writeDouble(flatnessTolerance);
            writer.writeDouble(silhouetteTolerance);
            writer.writeDouble(surfaceTolerance);
            writer.writeDouble(normalTolerance);
            writer.writeDouble(pixelAreaTolerance);
            writer.writeDouble(maxAspectRatio);
            writer.writeInt(maximumSidesMode);
            // This optional trailing value is appended only when it is set. Legacy files without
            // it keep their original length.
            if (maximumEdgeLength != null) {
                writer.writeDouble(maximumEdgeLength);
            }
        }
    }

    @Override
    public void accept(@NotNull final AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @NotNull
    @Override
    public NamedPropertyList dumpProperties(final int version) {
        final NamedPropertyList list = super.dumpProperties(version);
        // In newer versions all helper fields are listed in registration order, including null
        // ones, so the dump shows which fields were absent.
        if (version >= THREEDEYE_REF_VERSION) {
            for (final Helper helper : HELPER_MAP.values()) {
                list.add(helper.getName(), helper.getValue(this));
            }
        } else {
            list.add("Minimum Level", minLevel);
            list.add("Maximum Level", maxLevel);
            list.add("Flatness Tolerance", flatnessTolerance);
            list.add("Silhouette Tolerance", silhouetteTolerance);
            list.add("Surface Tolerance", surfaceTolerance);
            list.add("Normal Tolerance", normalTolerance);
            list.add("Pixel Area Tolerance", pixelAreaTolerance);
            list.add("Maximum Aspect Ratio", maxAspectRatio);
            list.add("Maximum Sides Mode", maximumSidesMode);
            if (maximumEdgeLength != null) {
                list.add("Maximum Edge Length", maximumEdgeLength);
            }
        }
        return list;
    }

    /**
     * This map connects each on-disk tag to its field accessor. Its insertion order fixes the
     * write order and the dump order. A new field needs only one more entry here.
     */
    private static final Map<String, Helper> HELPER_MAP = new LinkedHashMap<>();
    static {
        // Each entry must use the same field in read, write and getValue. A mismatch would
        // silently move a value to another field when the file is saved again.
        HELPER_MAP.put("grid", new Helper("Grid Mode") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.gridMode = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.gridMode);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.gridMode;
            }
        });
        HELPER_MAP.put("tri", new Helper("Triangulation Mode") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.triangulationMode = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.triangulationMode);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.triangulationMode;
            }
        });
        HELPER_MAP.put("surf", new Helper("Surface Mode") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.surfaceMode = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.surfaceMode);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.surfaceMode;
            }
        });
        HELPER_MAP.put("adj", new Helper("Adjust Mode") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.adjustMode = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.adjustMode);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.adjustMode;
            }
        });
        HELPER_MAP.put("grad", new Helper("Grading Mode") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.gradingMode = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.gradingMode);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.gradingMode;
            }
        });
        HELPER_MAP.put("postcheck", new Helper("Post Check Mode") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.postCheckMode = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.postCheckMode);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.postCheckMode;
            }
        });
        // The tolerance fields use double values on disk. The mode and count fields use int
        // values. The helper's read and write calls must match that type.
        HELPER_MAP.put("stol", new Helper("Surface Tolerance") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.surfaceTolerance = reader.readDouble();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeDouble(writer, tag, e.surfaceTolerance);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.surfaceTolerance;
            }
        });
        HELPER_MAP.put("ntol", new Helper("Normal Tolerance") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.normalTolerance = reader.readDouble();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeDouble(writer, tag, e.normalTolerance);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.normalTolerance;
            }
        });
        HELPER_MAP.put("hmax", new Helper("Maximum Edge Length") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.maximumEdgeLength = reader.readDouble();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeDouble(writer, tag, e.maximumEdgeLength);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.maximumEdgeLength;
            }
        });
        HELPER_MAP.put("gridar", new Helper("Grid Aspect Rafio") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.gridAspectRatio = reader.readDouble();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeDouble(writer, tag, e.gridAspectRatio);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.gridAspectRatio;
            }
        });
        HELPER_MAP.put("mgrid", new Helper("Maximum Grid Lines") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.maximumGridLines = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.maximumGridLines);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.maximumGridLines;
            }
        });
        HELPER_MAP.put("ugrid", new Helper("Minimum U Grid Lines") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.minimumUGridLines = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.minimumUGridLines);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.minimumUGridLines;
            }
        });
        HELPER_MAP.put("vgrid", new Helper("Minimum V Grid Lines") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.minimumVGridLines = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.minimumVGridLines);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.minimumVGridLines;
            }
        });
        HELPER_MAP.put("dsil", new Helper("Silhouette Tolerance") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.silhouetteTolerance = reader.readDouble();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeDouble(writer, tag, e.silhouetteTolerance);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.silhouetteTolerance;
            }
        });
        HELPER_MAP.put("flatness", new Helper("Flatness Tolerance") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.flatnessTolerance = reader.readDouble();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeDouble(writer, tag, e.flatnessTolerance);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.flatnessTolerance;
            }
        });
        HELPER_MAP.put("pixarea", new Helper("Pixel Area Tolerance") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.pixelAreaTolerance = reader.readDouble();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeDouble(writer, tag, e.pixelAreaTolerance);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.pixelAreaTolerance;
            }
        });
        HELPER_MAP.put("calc", new Helper("Calc Mode") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.calc = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.calc);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.calc;
            }
        });
        HELPER_MAP.put("conv", new Helper("Conv Mode") {
            @Override
            public void read(@NotNull final AcisReader reader, @NotNull final AcisRefinement e) throws AcisException {
                e.conv = reader.readInt();
            }

            @Override
            public void write(@NotNull final AcisWriter writer, @NotNull final String tag, @NotNull final AcisRefinement e) {
                writeInt(writer, tag, e.conv);
            }

            @Override
            @Nullable
            public Object getValue(@NotNull final AcisRefinement e) {
                return e.conv;
            }
        });
    }

    /**
     * This is a per-field strategy for tagged refinement data. The name is used only as the
     * display label in dumpProperties; the tag comes from the map key.
     */
    private static abstract class Helper {
        @NotNull
        private final String name;

        Helper(@NotNull final String name) {
            this.name = name;
        }

        @NotNull
        public String getName() {
            return name;
        }

        abstract void read(final @NotNull AcisReader reader, final @NotNull AcisRefinement e) throws AcisException;

        abstract void write(final @NotNull AcisWriter writer, final @NotNull String tag, final @NotNull AcisRefinement e);

        @Nullable
        abstract Object getValue(final @NotNull AcisRefinement e);

        /**
         * A null value writes nothing at all, neither the tag nor the value. This is how absent
         * fields round-trip.
         */
        static void writeDouble(@NotNull final AcisWriter writer, @NotNull final String tag, @Nullable final Double value) {
            if (value != null) {
                writer.writeString(tag);
                writer.writeDouble(value);
            }
        }

        /**
         * This works the same as writeDouble: a null value writes nothing at all, neither the tag
         * nor the value.
         */
        static void writeInt(@NotNull final AcisWriter writer, @NotNull final String tag, @Nullable final Integer value) {
            if (value != null) {
                writer.writeString(tag);
                writer.writeInt(value);
            }
        }
    }
}
