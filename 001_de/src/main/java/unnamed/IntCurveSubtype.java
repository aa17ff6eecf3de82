/*
 * Reads and writes an intersection subcurve record whose middle section depends on a stored level
 * index and whose head and tail fields depend on the file version. read2 reads a type name, looks
 * up a factory in a static table, creates the instance and lets read fill it. The static write
 * closes the current subtype, writes the name and body, and ends the record. draw passes the call
 * on only when a full 3D curve was read.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.DoubleStream;

/**
 * Base class of the subcurve primitives in an ACIS file.
 * <p>
 * The concrete primitive type is looked up by its type name when reading.
 *
 */
public abstract class IntCurveSubtype implements NamedTags, Subcurve {

  /**
   * Filled once by the static block; each subtype is registered under two names, and a name not
   * listed makes read2 throw.
   */
  private static final Map<String, Supplier<? extends IntCurveSubtype>> primitiveTypes = new HashMap<>();

  static {
    primitiveTypes.put("exact_int_cur", ExactIntCurve.FACTORY);
    primitiveTypes.put("exactcur", ExactIntCurve.FACTORY);
    primitiveTypes.put("proj_int_cur", ProjIntCurve.FACTORY);
    primitiveTypes.put("projcur", ProjIntCurve.FACTORY);
    primitiveTypes.put("int_int_cur", IntIntCurve.FACTORY);
    primitiveTypes.put("surfintcur", IntIntCurve.FACTORY);
  }

  @SuppressWarnings("SpellCheckingInspection")
  static final String[] levelNames = new String[]{"full", "summary", "none", "historical", "optimal"};
  /**
   * Positions are the values stored in closureIndex.
   */
  static final String[] closureNames = new String[]{"OPEN", "CLOSED", "PERIODIC", "CLOSURE_UNSET"};

  private int levelIndex;
  /**
   * Set only for level 0; draw skips drawing when it is null.
   */
  private SubcurvePrimitive curvePrimitive;
  private SurfaceGeometry startSurface;
  private SurfaceGeometry endSurface;
  private Spline2dSubcurve startCurve;
  private Spline2dSubcurve endCurve;

  private IntervalRange extraData;
  private DoubleArrayTriple extraShape;

  /**
   * Filled only for levels 1, 3 and 4.
   */
  private double[] sampledValues;
  private double sampledScale;
  private IntervalRange closureData;
  private int closureIndex;
  private int extraIndex;
  private int versionIndex;

  @Override
  public void read(ObjectReader reader) throws SatException {
    // The version field exists only from VERSION_215_0 on. Older files leave versionIndex at 0.
    if (reader.getVersion() >= VERSION_215_0) {
      versionIndex = reader.readInt();
    }
    // Files before VERSION_5_0_C carry no level and are read as full.
    if (reader.getVersion() >= VERSION_5_0_C) {
      levelIndex = reader.readEnum(levelNames);
    } else {
      levelIndex = 0;
    }
    // Any index other than 0 and 2 takes the sampled-values branch, so levels 1, 3 and 4 share one
    // layout.
    switch (levelIndex) {
      case 0: // full
        curvePrimitive = new Spline3dSubcurve();
        curvePrimitive.readBody(reader);
        sampledScale = reader.readDouble();
        break;
      case 2: // none
        closureData = new IntervalRange(reader);
        closureIndex = reader.readEnum(closureNames);
        break;
      default:
      case 1: // summary
      case 3: // historical
      case 4: // optimal
        int count = reader.readInt();
        // A negative count is rejected; a count of 0 yields an empty array.
        if (count < 0) {
          throw new SatException(String.format("Invalid number of sampled values: %d!", count));
        }
        DoubleStream.Builder values = DoubleStream.builder();
        for (int index = 0; index < count; index++) {
          values.add(reader.readDouble());
        }
        sampledValues = values.build().toArray();
        sampledScale = reader.readDouble();
        closureIndex = reader.readEnum(closureNames);
        break;
    }
    // After the level section every record ends with two surfaces and two 2D curves, then the
    // version-gated fields.
    startSurface = SurfaceGeometry.readSurface(reader);
    endSurface = SurfaceGeometry.readSurface(reader);
    startCurve = new Spline2dSubcurve();
    startCurve.readBody(reader);
    endCurve = new Spline2dSubcurve();
    endCurve.readBody(reader);
    // Fields a file version lacks keep their default, null or 0.
    if (reader.getVersion() >= VERSION_1_7_D) {
      extraData = new IntervalRange(reader);
    }
    if (reader.getVersion() >= VERSION_3_0) {
      extraShape = new DoubleArrayTriple(reader);
    }
    if (reader.getVersion() >= VERSION_212_0) {
      extraIndex = reader.readInt();
    }
  }

  @Override
  public void write(SatWriter writer) {
    if (writer.getVersion() >= VERSION_215_0) {
      // Write follows the same version gates and order as read so a written record can be read
      // back.
      writer.writeRef(versionIndex);
    }
    if (writer.getVersion() >= VERSION_5_0_C) {
      writer.writeStrings(levelNames, levelIndex);
    }
    // Only the fields of the current level are written, so they must have been set for that level,
    // for example curvePrimitive for level 0.
    switch (levelIndex) {
      case 0: // full
        curvePrimitive.writeBody(writer);
        writer.writeDouble(sampledScale);
        break;
      case 2: // none
        IntervalRange.writeBounds(writer, closureData);
        writer.writeStrings(closureNames, closureIndex);
        break;
      default:
      case 1: // summary
      case 3: // historical
      case 4: // optimal
        writer.writeRef(sampledValues.length);
        for (double value : sampledValues) {
          writer.writeDouble(value);
        }
        writer.writeDouble(sampledScale);
        writer.writeStrings(closureNames, closureIndex);
        break;
    }
    SurfaceGeometry.writeSurface(writer, startSurface);
    SurfaceGeometry.writeSurface(writer, endSurface);
    startCurve.writeBody(writer);
    endCurve.writeBody(writer);
    if (writer.getVersion() >= VERSION_1_7_D) {
      IntervalRange.writeBounds(writer, extraData);
    }
    if (writer.getVersion() >= VERSION_3_0) {
      extraShape.write(writer);
    }
    if (writer.getVersion() >= VERSION_212_0) {
      writer.writeRef(extraIndex);
    }
  }

  /**
   * Reads a subcurve primitive from the ACIS file.
   *
   * @param reader the reader to use
   * @return the primitive read
   * @throws SatException if reading fails or the primitive type is unknown
   */
  public static IntCurveSubtype read2(ObjectReader reader) throws SatException {
    // A null name finds no factory and so leads to the exception below.
    String typeName = reader.readNullableString();
    Supplier<? extends IntCurveSubtype> reproducer = primitiveTypes.get(typeName);
    if (reproducer == null) {
      throw new SatException(String.format("Unknown type of subcurve primitive: %s!", typeName));
    }
    IntCurveSubtype result = reproducer.get();
    result.read(reader);
    return result;
  }

  /**
   * Writes a subcurve primitive into ACIS file.
   *
   * @param writer the writer to use
   * @param p the primitive to write
   */
  public static void write(SatWriter writer, IntCurveSubtype p) {
    // The record is ended in the finally block so it is closed even if writing the body throws.
    writer.endSubtype();
    try {
      writer.writeIdentifier(p.nameOf(writer.getVersion()));
      p.write(writer);
    } finally {
      writer.writeEndOfRecord();
    }
  }

  @Override
  public void draw(Loop loop, DelegatingCurve coedge, Coedge wire, PointSequence polyline, NumericTolerance transformation2) {
    if (curvePrimitive != null) {
      curvePrimitive.draw(loop, coedge, wire, polyline, transformation2);
    }
  }
}
