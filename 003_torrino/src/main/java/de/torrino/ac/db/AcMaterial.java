/*
 * Models a render material: ambient, diffuse and specular color overrides with their factors,
 * gloss, opacity and refraction values, and six map-mapping records. Reading goes through the
 * setGroup overloads, chosen by the value's Java type, and passes codes not handled here to the
 * superclass. write emits the same codes in an order that lets the reader tell the two meanings of
 * group 73 apart. Deep copying duplicates every field, and cloning into another drawing also adds
 * the clone to that drawing's materials. The name follows the dictionary key and is checked for
 * clashes in the ACAD_MATERIAL dictionary.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;

/**
 * A material object, kept in the "ACAD_MATERIAL" dictionary.
 * <p>The class name is {@link #AUTOCAD_CLASS_NAME}, the DXF record name is {@link #DXF_RECORD_NAME}.</p>
 */
public class AcMaterial extends AcNamedObject<AcMaterial> {

  /**
   * Capability mask shared by all materials, taken from a predefined CapabilityFlags combination.
   */
  static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = CapabilityFlags.ERASE_CLONE_NO_PROXY_WARN;

  /**
   * The DXF record name: {@value #DXF_RECORD_NAME}
   */
  public static final String DXF_RECORD_NAME = "MATERIAL";

  /**
   * The AutoCAD class name: {@value #AUTOCAD_CLASS_NAME}
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbMaterial";

  /** Name of the standard material used for entities taking the material of their layer. */
  public static final String NAME_BY_LAYER = "ByLayer";
  /** Name of the standard material used for entities taking the material of their block. */
  public static final String NAME_BY_BLOCK = "ByBlock";
  /** Name of the standard default material. */
  public static final String NAME_GLOBAL = "Global";

  /**
   * How a map is projected onto an object.
   */
  public enum MappingMethod {
    /**
     * Internal values start at 1 rather than at the ordinal, so lookups must go through
     * internalValue.
     */
    Planar(1), Box(2), Cylinder(3), Sphere(4);

    private final int internalValue;

    MappingMethod(int internalValue) {
      this.internalValue = internalValue;
    }

    public int getInternalValue() {
      return internalValue;
    }

    /**
     * Gets the method for an internal value; unknown values give {@link #Planar}.
     */
    @NotNull
    public static MappingMethod fromInternal(int internalValue) {
      // Linear search by internal value. Anything else, such as 0 or 5, falls back to Planar
      // rather than failing.
      for (MappingMethod m : values()) {
        if (m.internalValue == internalValue) return m;
      }
      return Planar;
    }
  }

  /**
   * How the map transformation follows the object.
   */
  public enum AutoTransformFlags {
    NoAutoTransform(1), ScaleToEntityExtents(2), IncludeBlockTransform(4);

    private final int internalValue;

    AutoTransformFlags(int internalValue) {
      this.internalValue = internalValue;
    }

    public int getInternalValue() {
      return internalValue;
    }

    /**
     * Gets the value for an internal value; unknown values give {@link #NoAutoTransform}.
     */
    @NotNull
    public static AutoTransformFlags fromInternal(int internalValue) {
      // The internal values are 1, 2 and 4, but this lookup matches only one exact value, so a sum
      // such as 6 resolves to NoAutoTransform.
      for (AutoTransformFlags f : values()) {
        if (f.internalValue == internalValue) return f;
      }
      return NoAutoTransform;
    }
  }

  /**
   * How a map is repeated over an object.
   */
  public enum TilingMethod {
    Tile(1), Crop(2), Clamp(3);

    private final int internalValue;

    TilingMethod(int internalValue) {
      this.internalValue = internalValue;
    }

    public int getInternalValue() {
      return internalValue;
    }

    /**
     * Gets the method for an internal value; unknown values give {@link #Tile}.
     */
    @NotNull
    public static TilingMethod fromInternal(int internalValue) {
      for (TilingMethod t : values()) {
        if (t.internalValue == internalValue) return t;
      }
      return Tile;
    }
  }

  /**
   * Where the image of a map comes from.
   */
  public enum ImageSource {
    /**
     * Unlike the other enums here, internal values start at 0, and the caller chooses the
     * fallback.
     */
    CurrentScene(0), ImageFile(1), OtherSource(2);

    private final int internalValue;

    ImageSource(int internalValue) {
      this.internalValue = internalValue;
    }

    public int getInternalValue() {
      return internalValue;
    }

    /**
     * Gets the source for an internal value.
     *
     * @param internalValue internal value
     * @param defaultValue  returned for unknown values
     * @return the image source
     */
    @NotNull
    public static ImageSource fromInternal(int internalValue, @NotNull ImageSource defaultValue) {
      // For example, 1 gives ImageFile, while 3 gives whatever defaultValue the caller passed.
      for (ImageSource s : values()) {
        if (s.internalValue == internalValue) return s;
      }
      return defaultValue;
    }
  }

  /**
   * The mapping of one of the material's maps (diffuse, specular, ...).
   */
  public static class MapMappingInfo {
    /**
     * A fresh mapping has full blend 1.0, planar mapping, no auto transform, tiling, the identity
     * transformation, and an image-file source with no file name.
     */
    private double blendFactor = 1.0;
    @NotNull
    private MappingMethod mappingMethod = MappingMethod.Planar;
    @NotNull
    private AutoTransformFlags autoTransformFlags = AutoTransformFlags.NoAutoTransform;
    @NotNull
    private TilingMethod tilingMethod = TilingMethod.Tile;
    @NotNull
    private Transformation3D transformation = Transformation3D.IDENTITY;
    @NotNull
    private ImageSource imageSource = ImageSource.ImageFile;
    @Nullable
    private String imageFileName;

    public double getBlendFactor() {
      return blendFactor;
    }

    public void setBlendFactor(double blendFactor) {
      this.blendFactor = blendFactor;
    }

    @NotNull
    public MappingMethod getMappingMethod() {
      return mappingMethod;
    }

    public void setMappingMethod(@NotNull MappingMethod mappingMethod) {
      this.mappingMethod = mappingMethod;
    }

    @NotNull
    public AutoTransformFlags getAutoTransformFlags() {
      return autoTransformFlags;
    }

    public void setAutoTransformFlags(@NotNull AutoTransformFlags autoTransformFlags) {
      this.autoTransformFlags = autoTransformFlags;
    }

    @NotNull
    public TilingMethod getTilingMethod() {
      return tilingMethod;
    }

    public void setTilingMethod(@NotNull TilingMethod tilingMethod) {
      this.tilingMethod = tilingMethod;
    }

    @NotNull
    public Transformation3D getTransformation() {
      return transformation;
    }

    public void setTransformation(@NotNull Transformation3D transformation) {
      this.transformation = transformation;
    }

    @NotNull
    public ImageSource getImageSource() {
      return imageSource;
    }

    public void setImageSource(@NotNull ImageSource imageSource) {
      this.imageSource = imageSource;
    }

    /**
     * @return the image file name, only set for {@link ImageSource#ImageFile}
     */
    @Nullable
    public String getImageFileName() {
      return imageFileName;
    }

    public void setImageFileName(@Nullable String imageFileName) {
      this.imageFileName = imageFileName;
    }

    /**
     * Overwrites this record's fields in place so that owners can keep their final instances. The
     * transformation and the file name become shared by reference with other.
     */
    void copyFrom(@NotNull MapMappingInfo other) {
      blendFactor = other.blendFactor;
      mappingMethod = other.mappingMethod;
      autoTransformFlags = other.autoTransformFlags;
      tilingMethod = other.tilingMethod;
      transformation = other.transformation;
      imageSource = other.imageSource;
      imageFileName = other.imageFileName;
    }
  }

  @NotNull
  private String description = "";

  /**
   * Each color channel is an override flag, a factor defaulting to 1.0 and an optional color.
   * write emits the color only when the flag is set and the color is non-null.
   */
  private boolean overrideAmbientColor;
  private double ambientColorFactor = 1.0;
  @Nullable
  private AcColor ambientColor;

  private boolean overrideDiffuseColor;
  private double diffuseColorFactor = 1.0;
  @Nullable
  private AcColor diffuseColor;

  private boolean overrideSpecularColor;
  private double specularColorFactor = 1.0;
  @Nullable
  private AcColor specularColor;
  /**
   * Defaults to 0.5. Reading its group 44 also makes a later group 73 count as the specular
   * override.
   */
  private double specularGlossFactor = 0.5;

  private double opacityFactor = 1.0;
  private double refractionIndex = 1.0;

  /**
   * The six map records are final and created with the material, so deepCopyFrom fills them
   * through copyFrom instead of replacing them.
   */
  @NotNull
  private final MapMappingInfo diffuseMapMappingInfo = new MapMappingInfo();
  @NotNull
  private final MapMappingInfo specularMapMappingInfo = new MapMappingInfo();
  @NotNull
  private final MapMappingInfo reflectionMapMappingInfo = new MapMappingInfo();
  @NotNull
  private final MapMappingInfo opacityMapMappingInfo = new MapMappingInfo();
  @NotNull
  private final MapMappingInfo bumpMapMappingInfo = new MapMappingInfo();
  @NotNull
  private final MapMappingInfo refractionMapMappingInfo = new MapMappingInfo();

  /**
   * DXF reading: group 73 is the specular color method only after the gloss factor (44) was read.
   */
  private boolean glossFactorRead;

  /**
   * Creates an unnamed material.
   *
   * @param drawing the drawing
   */
  public AcMaterial(@NotNull Drawing drawing) {
    super(drawing);
  }

  /**
   * Creates a named material.
   *
   * @param name    material name
   * @param drawing the drawing
   */
  public AcMaterial(@NotNull String name, @NotNull Drawing drawing) {
    super(name, drawing);
  }

  /**
   * Creates the standard "ByLayer" material.
   */
  @NotNull
  public static AcMaterial makeByLayerMaterial(@NotNull Drawing drawing) {
    return new AcMaterial(NAME_BY_LAYER, drawing);
  }

  /**
   * Creates the standard "ByBlock" material.
   */
  @NotNull
  public static AcMaterial makeByBlockMaterial(@NotNull Drawing drawing) {
    return new AcMaterial(NAME_BY_BLOCK, drawing);
  }

  /**
   * Creates the standard "Global" material, the drawing's default material.
   */
  @NotNull
  public static AcMaterial makeGlobalMaterial(@NotNull Drawing drawing) {
    return new AcMaterial(NAME_GLOBAL, drawing);
  }

  /**
   * @return {@code true} if this is the "ByLayer" material, standing for the material of the layer
   */
  public boolean isByLayer() {
    // The comparison ignores case, so a material named BYLAYER or bylayer is matched as well.
    return NAME_BY_LAYER.equalsIgnoreCase(getName());
  }

  /**
   * @return {@code true} if this is the "ByBlock" material, standing for the material of the block
   */
  public boolean isByBlock() {
    return NAME_BY_BLOCK.equalsIgnoreCase(getName());
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> object, @NotNull CloneContext cloneContext) {
    super.deepCopyFrom(object, cloneContext);
    final AcMaterial other = (AcMaterial) object;
    // Scalars and colors are assigned directly, with color objects shared by reference. The map
    // records are copied field by field because the fields holding them are final.
    description = other.description;
    overrideAmbientColor = other.overrideAmbientColor;
    ambientColorFactor = other.ambientColorFactor;
    ambientColor = other.ambientColor;
    overrideDiffuseColor = other.overrideDiffuseColor;
    diffuseColorFactor = other.diffuseColorFactor;
    diffuseColor = other.diffuseColor;
    overrideSpecularColor = other.overrideSpecularColor;
    specularColorFactor = other.specularColorFactor;
    specularColor = other.specularColor;
    specularGlossFactor = other.specularGlossFactor;
    opacityFactor = other.opacityFactor;
    refractionIndex = other.refractionIndex;
    diffuseMapMappingInfo.copyFrom(other.diffuseMapMappingInfo);
    specularMapMappingInfo.copyFrom(other.specularMapMappingInfo);
    reflectionMapMappingInfo.copyFrom(other.reflectionMapMappingInfo);
    opacityMapMappingInfo.copyFrom(other.opacityMapMappingInfo);
    bumpMapMappingInfo.copyFrom(other.bumpMapMappingInfo);
    refractionMapMappingInfo.copyFrom(other.refractionMapMappingInfo);
  }

  @Override
  @Nullable
  public AcMaterial getSameObject(@NotNull Drawing otherDrawing) {
    // Matches by name through the target drawing's getMaterial.
    return otherDrawing.getMaterial(getName());
  }

  @Override
  @NotNull
  protected AcMaterial create(@NotNull Drawing drawing) {
    return new AcMaterial(drawing);
  }

  @Override
  protected AcMaterial createAndRegisterDeepClone(@NotNull CloneContext cloneContext, @NotNull Drawing drawing) {
    // A clone that is not yet active is added to the target drawing's material collection. If the
    // drawing has no objects section, the clone is returned without being added.
    final AcMaterial clone = getDeepClone(cloneContext);
    if (!clone.isActive()) {
      final AcObjects objects = drawing.getObjects();
      if (objects != null) {
        objects.getMaterials().add(clone);
      }
    }
    return clone;
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    // Class registration applies from R13 on.
    return version.isR13orNewer();
  }

  @NotNull
  public String getDescription() {
    return description;
  }

  public void setDescription(@NotNull String description) {
    this.description = description;
  }

  public boolean isOverrideAmbientColor() {
    return overrideAmbientColor;
  }

  public void setOverrideAmbientColor(boolean overrideAmbientColor) {
    this.overrideAmbientColor = overrideAmbientColor;
  }

  public double getAmbientColorFactor() {
    return ambientColorFactor;
  }

  public void setAmbientColorFactor(double ambientColorFactor) {
    this.ambientColorFactor = ambientColorFactor;
  }

  /**
   * @return the ambient color, {@code null} if not set
   */
  @Nullable
  public AcColor getAmbientColor() {
    return ambientColor;
  }

  public void setAmbientColor(@Nullable AcColor ambientColor) {
    this.ambientColor = ambientColor;
  }

  public boolean isOverrideDiffuseColor() {
    return overrideDiffuseColor;
  }

  public void setOverrideDiffuseColor(boolean overrideDiffuseColor) {
    this.overrideDiffuseColor = overrideDiffuseColor;
  }

  public double getDiffuseColorFactor() {
    return diffuseColorFactor;
  }

  public void setDiffuseColorFactor(double diffuseColorFactor) {
    this.diffuseColorFactor = diffuseColorFactor;
  }

  /**
   * @return the diffuse color, {@code null} if not set
   */
  @Nullable
  public AcColor getDiffuseColor() {
    return diffuseColor;
  }

  public void setDiffuseColor(@Nullable AcColor diffuseColor) {
    this.diffuseColor = diffuseColor;
  }

  public boolean isOverrideSpecularColor() {
    return overrideSpecularColor;
  }

  public void setOverrideSpecularColor(boolean overrideSpecularColor) {
    this.overrideSpecularColor = overrideSpecularColor;
  }

  public double getSpecularColorFactor() {
    return specularColorFactor;
  }

  public void setSpecularColorFactor(double specularColorFactor) {
    this.specularColorFactor = specularColorFactor;
  }

  /**
   * @return the specular color, {@code null} if not set
   */
  @Nullable
  public AcColor getSpecularColor() {
    return specularColor;
  }

  public void setSpecularColor(@Nullable AcColor specularColor) {
    this.specularColor = specularColor;
  }

  public double getSpecularGlossFactor() {
    return specularGlossFactor;
  }

  public void setSpecularGlossFactor(double specularGlossFactor) {
    this.specularGlossFactor = specularGlossFactor;
  }

  public double getOpacityFactor() {
    return opacityFactor;
  }

  public void setOpacityFactor(double opacityFactor) {
    this.opacityFactor = opacityFactor;
  }

  public double getRefractionIndex() {
    return refractionIndex;
  }

  public void setRefractionIndex(double refractionIndex) {
    this.refractionIndex = refractionIndex;
  }

  @NotNull
  public MapMappingInfo getDiffuseMapMappingInfo() {
    return diffuseMapMappingInfo;
  }

  @NotNull
  public MapMappingInfo getSpecularMapMappingInfo() {
    return specularMapMappingInfo;
  }

  @NotNull
  public MapMappingInfo getReflectionMapMappingInfo() {
    return reflectionMapMappingInfo;
  }

  @NotNull
  public MapMappingInfo getOpacityMapMappingInfo() {
    return opacityMapMappingInfo;
  }

  @NotNull
  public MapMappingInfo getBumpMapMappingInfo() {
    return bumpMapMappingInfo;
  }

  @NotNull
  public MapMappingInfo getRefractionMapMappingInfo() {
    return refractionMapMappingInfo;
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    // Group 1 sets the name and group 2 the description; every other string group goes to the
    // superclass.
    switch (groupCode) {
      case 1:
        setName(value);
        return true;
      case 2:
        description = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 70:
        // Any nonzero value turns an override on, so 2 reads as true just like 1.
        overrideAmbientColor = value != 0;
        return true;
      case 71:
        overrideDiffuseColor = value != 0;
        return true;
      case 73:
        // Before the gloss factor, group 73 is the diffuse map's projection method.
        if (glossFactorRead) {
          overrideSpecularColor = value != 0;
          return true;
        }
        // Without an earlier group 44, the 73 is passed to the superclass like any code not
        // handled here.
        break;
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 90:
        // Colors arrive as packed ints and are decoded with AcColor.fromShortcut, the counterpart
        // of the getShortcut that write uses. They are stored whether or not the matching override
        // flag was read.
        ambientColor = AcColor.fromShortcut(value);
        return true;
      case 91:
        diffuseColor = AcColor.fromShortcut(value);
        return true;
      case 92:
        specularColor = AcColor.fromShortcut(value);
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 40:
        ambientColorFactor = value;
        return true;
      case 41:
        diffuseColorFactor = value;
        return true;
      case 44:
        specularGlossFactor = value;
        // Records that the gloss factor has been read, so a later group 73 is taken as the
        // specular override.
        glossFactorRead = true;
        return true;
      case 45:
        specularColorFactor = value;
        return true;
      case 140:
        opacityFactor = value;
        return true;
      case 145:
        refractionIndex = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @NotNull
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Writes name 1 and description 2, then for each channel its override flag, its factor and the
    // optional color, and finally opacity 140 and refraction 145.
    writePreamble(writer);
    writer.write(1, getName());
    writer.write(2, description);
    // Booleans go out as 1 or 0, which matches the nonzero test on reading.
    writer.writeInt16(70, overrideAmbientColor ? 1 : 0);
    writer.writeFloat(40, ambientColorFactor);
    // The color is skipped when the override is off or no color is set. On reading, a missing 90
    // leaves ambientColor unchanged.
    if (overrideAmbientColor && ambientColor != null) {
      writer.writeInt32(90, ambientColor.getShortcut());
    }
    writer.writeInt16(71, overrideDiffuseColor ? 1 : 0);
    writer.writeFloat(41, diffuseColorFactor);
    if (overrideDiffuseColor && diffuseColor != null) {
      writer.writeInt32(91, diffuseColor.getShortcut());
    }
    // Group 44 goes out before 73, so on reading back glossFactorRead is already set and 73 sets
    // the specular override instead of reaching the superclass.
    writer.writeFloat(44, specularGlossFactor);
    writer.writeInt16(73, overrideSpecularColor ? 1 : 0);
    writer.writeFloat(45, specularColorFactor);
    if (overrideSpecularColor && specularColor != null) {
      writer.writeInt32(92, specularColor.getShortcut());
    }
    writer.writeFloat(140, opacityFactor);
    writer.writeFloat(145, refractionIndex);
    writeEEDAndUnknownEmbeddedObjects(writer);
  }

  @Override
  @NotNull
  public NamedObject.ClashStatus checkClash() {
    // There are only two outcomes: a name that clashes in ACAD_MATERIAL is a forbidden clash, and
    // anything else is no clash.
    return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
  }

  @Override
  public boolean isClashing(@NotNull String testName) {
    return isClashing(getDrawing(), "ACAD_MATERIAL", testName);
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  void addedToDict(@NotNull AcDictionary objectsDict, @NotNull String name) {
    super.addedToDict(objectsDict, name);
    // Runs after the superclass has handled the entry and sets the material's name to the
    // dictionary key, so the two stay the same.
    setName(name);
  }

  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    // Adds the Name flag to the basic flags because materials carry a name. DXF reports the same
    // mask.
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
  }
}
