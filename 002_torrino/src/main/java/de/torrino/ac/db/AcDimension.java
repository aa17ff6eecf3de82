package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.DimensionContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Enums;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.Matrix3X3;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * An AutoCAD dimension.
 */
public abstract class AcDimension<T extends AcDimension<T>> extends AcEntity<T>
{
  /** The entity type constant. */
  public static final String ENTITY_TYPE = "DIMENSION";

  /** The block name prefix for dimension blocks (always anonymous). */
  public static final String ANONYMOUS_BLOCK_PREFIX = "*D";

  /** The bit mask to extract the type subclass from the flags. */
  public static final short TYPE_ENUM_MASK = 0x1f;

  /** The AutoCAD class name for dimensions. */
  public static final String AUTOCAD_CLASS_NAME = "AcDbDimension";

  private short formatVersion;
  @NotNull private IPoint3D definitionPoint = IPoint3D.ZERO;
  @NotNull private IPoint2D textMiddle = IPoint2D.ZERO;
  @Nullable private AcBlock block;
  private AcDimStyle dimensionStyle;
  @NotNull private EnumBitMask<TypeFlags> typeFlags;
  @NotNull private String text;
  @NotNull private Angle horizontal;
  @NotNull private Angle textRotation;
  @NotNull private IVector3D insertionScale;
  @NotNull private Angle insertionRotation;
  @NotNull private AcMText.Attachment attachment;
  @NotNull private MultiLine.LineSpacing lineSpacing;
  private double lineSpacingFactor;
  private double actualMeasurement;
  private boolean group73;
  private boolean arrow1Flipped;
  private boolean arrow2Flipped;
  @NotNull private IPoint3D insertionPoint;

  
  /**
   * Creates a new dimension for the given drawing.
   */
  protected AcDimension(@NotNull Drawing drawing)
  {
    super(drawing);

    // No block!

    this.dimensionStyle = drawing.getDimensionStyle("STANDARD");
    this.typeFlags = TypeFlags.DEFAULT;
    this.text = "";
    this.horizontal = Angle.ZERO_DEGREES;
    this.textRotation = Angle.ZERO_DEGREES;
    this.insertionScale = IVector3D.DEFAULT_SCALE;
    this.insertionRotation = Angle.ZERO_DEGREES;
    this.attachment = AcMText.Attachment.TopLeft;
    this.lineSpacing = MultiLine.LineSpacing.AtLeast;
    this.lineSpacingFactor = 1;
    this.insertionPoint = IPoint3D.ZERO;
  }

  @Override
  protected void deepCopyFrom(@NotNull final AcHandledObject<?> original, @NotNull final CloneContext cloneContext)
  {
    super.deepCopyFrom(original, cloneContext);
    final AcDimension originalDimension = (AcDimension)original;

    this.definitionPoint = originalDimension.definitionPoint.getCopy();
    this.textMiddle = originalDimension.textMiddle.getCopy();

    // Each copy gets its own block, created separately, but copies share one cloned dimension
    // style. The callbacks assign the clone again once the clone context has finished creating it.
    this.block = getDeepCloneOf(
        originalDimension.block,
        cloneContext, CloneContext.CloneCreation.SeparateCreate, block -> this.block = block);
    this.dimensionStyle = getDeepCloneOf(
        originalDimension.dimensionStyle,
        cloneContext, CloneContext.CloneCreation.SharedCreate, dimStyle -> this.dimensionStyle = dimStyle);
    this.typeFlags = originalDimension.typeFlags;
    this.text = originalDimension.text;
    this.horizontal = originalDimension.horizontal;
    this.textRotation = originalDimension.textRotation;
    this.insertionScale = originalDimension.insertionScale.getCopy();
    this.insertionRotation = originalDimension.insertionRotation;
    this.attachment = originalDimension.attachment;
    this.lineSpacing = originalDimension.lineSpacing;
    this.lineSpacingFactor = originalDimension.lineSpacingFactor;
    this.actualMeasurement = originalDimension.actualMeasurement;
    this.group73 = originalDimension.group73;
    this.arrow1Flipped = originalDimension.arrow1Flipped;
    this.arrow2Flipped = originalDimension.arrow2Flipped;
    this.insertionPoint = originalDimension.insertionPoint.getCopy();
  }

  /**
   * Returns the version of the format of this dimension.
   * @return the format version
   */
  public short getFormatVersion()
  {
    return this.formatVersion;
  }

  /**
   * Sets the version of the format of this dimension.
   * @param formatVersion the format version
   */
  public void setFormatVersion(final short formatVersion)
  {
    this.formatVersion = formatVersion;
  }

  @NotNull
  public IPoint3D getDefinitionPoint()
  {
    return this.definitionPoint;
  }

  public void setDefinitionPoint(@NotNull final IPoint3D definitionPoint)
  {
    this.definitionPoint = definitionPoint.getCopy();
  }

  @NotNull
  public IPoint2D getTextMiddle()
  {
    return this.textMiddle;
  }

  public void setTextMiddle(@NotNull final IPoint2D textMiddle)
  {
    this.textMiddle = textMiddle.getCopy();
  }

  @NotNull
  public EnumBitMask<TypeFlags> getTypeFlags()
  {
    return this.typeFlags;
  }

  public void setTypeFlags(@NotNull final EnumBitMask<TypeFlags> typeFlags)
  {
    this.typeFlags = typeFlags;
  }

  @NotNull
  public String getText()
  {
    return this.text;
  }

  public void setText(@NotNull final String text)
  {
    this.text = text;
  }

  @NotNull
  public Angle getHorizontal()
  {
    return this.horizontal;
  }

  public void setHorizontal(@NotNull final Angle horizontal)
  {
    this.horizontal = horizontal;
  }

  @NotNull
  public Angle getTextRotation()
  {
    return this.textRotation;
  }

  public void setTextRotation(@NotNull final Angle textRotation)
  {
    this.textRotation = textRotation;
  }

  @NotNull
  public IVector3D getInsertionScale()
  {
    return this.insertionScale;
  }

  public void setInsertionScale(@NotNull final IVector3D insertionScale)
  {
    this.insertionScale = insertionScale;
  }

  @NotNull
  public Angle getInsertionRotation()
  {
    return this.insertionRotation;
  }

  public void setInsertionRotation(@NotNull final Angle insertionRotation)
  {
    this.insertionRotation = insertionRotation;
  }

  @NotNull
  public AcMText.Attachment getAttachment()
  {
    return this.attachment;
  }

  public void setAttachment(@NotNull final AcMText.Attachment attachment)
  {
    this.attachment = attachment;
  }

  @NotNull
  public MultiLine.LineSpacing getLineSpacing()
  {
    return this.lineSpacing;
  }

  public void setLineSpacing(@NotNull final MultiLine.LineSpacing lineSpacing)
  {
    this.lineSpacing = lineSpacing;
  }

  public double getLineSpacingFactor()
  {
    return this.lineSpacingFactor;
  }

  public void setLineSpacingFactor(final double lineSpacingFactor)
  {
    this.lineSpacingFactor = lineSpacingFactor;
  }

  /**
   * Returns the block defining this dimension.
   * @return the block defining this dimension
   */
  @Nullable
  public AcBlock getBlock()
  {
    return this.block;
  }

  /**
   * Sets the block defining this dimension.
   * @param block the block defining this dimension
   */
  public void setBlock(@NotNull final AcBlock block)
  {
    this.block = block;
  }

  /**
   * Returns the dimension style.
   * @return the dimension style
   */
  @Nullable
  public AcDimStyle getDimensionStyle()
  {
    return this.dimensionStyle;
  }

  /**
   * Sets the dimension style.
   * @param dimensionStyle the dimension style
   */
  public void setDimensionStyle(@NotNull final AcDimStyle dimensionStyle)
  {
    this.dimensionStyle = dimensionStyle;
  }

  /**
   * Returns the actual measurement.
   * @return the actual measurement
   */
  public double getActualMeasurement()
  {
    return this.actualMeasurement;
  }

  public void setActualMeasurement(final double actualMeasurement)
  {
    this.actualMeasurement = actualMeasurement;
  }

  public boolean getGroup73()
  {
    return this.group73;
  }

  public void setGroup73(final boolean group73)
  {
    this.group73 = group73;
  }

  public boolean isArrow1Flipped()
  {
    return this.arrow1Flipped;
  }

  public void setArrow1Flipped(final boolean arrow1Flipped)
  {
    this.arrow1Flipped = arrow1Flipped;
  }

  public boolean isArrow2Flipped()
  {
    return this.arrow2Flipped;
  }

  public void setArrow2Flipped(final boolean arrow2Flipped)
  {
    this.arrow2Flipped = arrow2Flipped;
  }

  @NotNull
  public IPoint3D getInsertionPoint()
  {
    return this.insertionPoint;
  }

  public void setInsertionPoint(@NotNull final IPoint3D insertionPoint)
  {
    this.insertionPoint = insertionPoint.getCopy();
  }

  /**
   * Returns the transformation to insert this dimension.
   * @return the insertion transformation
   */
  @NotNull
  public Transformation3D getBlockInsertionTransformation()
  {
    // Read the factors from right to left: the block is scaled first, then rotated about its Z
    // axis, then taken from OCS to WCS, and finally moved to the insertion point. Changing the
    // order of the factors moves and distorts the rendered block.
    return TrafoUtil.createTranslation3D(this.insertionPoint)
        .mult(getArbitraryAxisTransformationOrUnity())
        .mult(TrafoUtil.createZRotation3D(this.insertionRotation))
        .mult(TrafoUtil.createScaling3D(
            this.insertionScale.getX(),
            this.insertionScale.getY(),
            this.insertionScale.getZ())
    );
  }

  /**
   * Returns the ad hoc created DIMSTYLE setting of this dimension.
   * @return the ad hoc created setting
   */
  @NotNull
  public ExtendedDimStyleSettings getDimStyleSettings()
  {
    // A new settings object is built on each call. It combines the dimension style with the
    // overrides found in the EED, so later EED changes show up on the next call.
    return new DimStyleOverride(this.dimensionStyle, getEED(), getVersion());
  }

  /**
   * Returns the display setup based on the actual dimension settings.
   * @return the ad-hoc created dimension style access
   */
  @NotNull
  public DimensionStyleAccess getDimensionStyleAccess()
  {
    return new DimensionStyleAccess(getDimStyleSettings(), getDrawing(), false);
  }

  /**
   * Implements the double setter.
   * @param groupNo the group for that a value will be set
   * @param value the value to set
   * @param dxfReadState a reference to the stack spanning state (bit of a hack)
   * @return {@code true} if this method was able to interpret the given group for this entity
   */
  @Override
  public boolean setGroup(final short groupNo, final double value, final @NotNull DxfReadState dxfReadState)
  {
    switch (groupNo)
    {
      case 10:
      case 20:
      case 30:
        // CoordHelper picks the X, Y or Z component from the group code, so the three codes may
        // arrive in any order.
        this.definitionPoint = CoordHelper.set(this.definitionPoint, groupNo, value);
        return true;

      case 11:
      case 21:
        this.textMiddle = CoordHelper.set(this.textMiddle, groupNo, value);
        return true;

      case 12:
      case 22:
      case 32:
        this.insertionPoint = CoordHelper.set(this.insertionPoint, groupNo, value);
        return true;

      // Group 31 is the Z of the text middle. Since that point is 2D, the value goes to the
      // elevation instead and is marked as an explicit Z.
      case 31:
        this.elevation = value;
        setHasExplicitZ();
        return true;

      case 41:
        setLineSpacingFactor(value);
        return true;

      case 42:
        setActualMeasurement(value);
        return true;

      case 51:
        // The angle groups are read as degrees.
        setHorizontal(Angle.degrees(value));
        return true;

      case 53:
        setTextRotation(Angle.degrees(value));
        return true;

      case 54:
        setInsertionRotation(Angle.degrees(value));
        return true;

      default:
        return super.setGroup(groupNo, value, dxfReadState);
    }
  }

  /**
   * Implements the short setter.
   * @param groupNo the group code for that a value will be set
   * @param value the value to set
   * @param dxfReadState a reference to the stack spanning state (bit of a hack)
   * @return {@code true}, if the group code was accepted
   */
  @Override
  public boolean setGroup(final short groupNo, final short value, final @NotNull DxfReadState dxfReadState)
  {
    switch (groupNo)
    {
      case 71:
        // Unknown internal values fall back to TopLeft for attachment and AtLeast for line
        // spacing, which are the same defaults the constructor uses.
        setAttachment(AcMText.Attachment.fromInternal(value, AcMText.Attachment.TopLeft));
        return true;

      case 72:
        setLineSpacing(MultiLine.LineSpacing.fromInternal(value, MultiLine.LineSpacing.AtLeast));
        return true;

      case 73:
        // Any nonzero value counts as set.
        setGroup73(value != 0);
        return true;

      case 74:
        setArrow1Flipped(value != 0);
        return true;

      case 75:
        setArrow2Flipped(value != 0);
        return true;

      case 280:
        setFormatVersion(value);
        return true;

      default:
        return super.setGroup(groupNo, value, dxfReadState);
    }
  }

  /**
   * Implements the string setter.
   * @param groupNo the group code for that a value will be set
   * @param value the value to set
   * @param dxfReadState a reference to the stack spanning state (bit of a hack)
   * @return {@code true} if this method was able to interpret the given group for this entity
   */
  @Override
  public boolean setGroup(final short groupNo, @NotNull final String value, final @NotNull DxfReadState dxfReadState)
  {
    switch (groupNo)
    {
      case 1:
        setText(value);
        return true;

      case 2:
        // The name is trimmed so that surrounding whitespace does not cause a failed lookup.
        final String blockName = value.trim();
        this.block = getDrawing().getBlock(blockName);
        if (this.block == null)
        {
          // The referenced block may not be known yet while this entity is read, so the lookup is
          // repeated once reading has completed. If the block is still unknown then, the block
          // stays null.
          dxfReadState.addCompletionRunner(() -> this.block = getDrawing().getBlock(blockName));
        }
        return true;

      case 3:
        this.dimensionStyle = getDrawing().getDimensionStyle(value);
        return true;

      default:
        return super.setGroup(groupNo, value, dxfReadState);
    }
  }

  /**
   * Implements the entity number setter.
   * @param groupNo the group code for that a value will be set
   * @param value the value to set
   * @param dxfReadState a reference to the stack spanning state (bit of a hack)
   * @return {@code true} if this method was able to interpret the given group for this entity
   */
  @Override
  public boolean setGroup(final short groupNo, final int value, final @NotNull DxfReadState dxfReadState)
  {
    return super.setGroup(groupNo, value, dxfReadState);
  }

  /**
   * Implements the silly long setter.
   * @param groupNo the group for that a value will be set
   * @param value the value to set
   * @param dxfReadState a reference to the stack spanning state (bit of a hack)
   * @return {@code true} if this method was able to interpret the given group for this entity
   */
  @Override
  public boolean setGroup(short groupNo, long value, final @NotNull DxfReadState dxfReadState)
  {
    return super.setGroup(groupNo, value, dxfReadState);
  }

  /**
   * Returns the DXF flags for a dimension.
   * @return the DXF flags for a dimension
   */
  protected int getDxfFlags()
  {
    // The low bits hold the dimension type ordinal and bits 5 to 7 hold the TypeFlags. For
    // example, an Ordinate dimension (ordinal 6) with SingleReference (32) and OrdinateX (64)
    // writes 6 | 32 | 64 = 102.
    return getDimensionType().ordinal() & 0xf
        | getTypeFlags().getBitMask().low32();
  }

  @Override
  public void write(@NotNull final ExtendedDxfWriter writer)
      throws AcException
  {
    // Before R13, the upward data is written before the version-dependent groups; from R13 on, it
    // follows groups 73 to 75. Keep this placement when adding groups.
    final boolean r13orNewer = writer.getVersion().isR13orNewer();
    writePreamble(writer, AUTOCAD_CLASS_NAME);
    //---- Variable part -------------
    if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010))
    {
      writer.writeInt16(280, this.formatVersion);
    }
    // The block and the style are written only when present, so reading the output back may leave
    // either of them null.
    if (this.block != null)
    {
      writer.write(2, this.block.getName());
    }
    writer.write(10, this.definitionPoint, (IPoint3D)null);
    // The text middle is kept in 2D, so the elevation is written as its Z coordinate.
    writer.write(11, new ImmutablePoint3D(this.textMiddle, this.elevation));
    writer.writeInt16(70, getDxfFlags());
    if (!r13orNewer)
    {
      writeUpward(writer);
    }
    if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000))
    {
      writer.writeInt16(71, this.attachment.getInternalValue(), 1);
      writer.writeInt16(72, this.lineSpacing.getInternalValue(), 1);
      writer.writeFloat(41, this.lineSpacingFactor, 1.);
      writer.writeFloat(42, getActualMeasurement(), 0.0);
    }
    writer.write(1, this.text);
    writer.write(53, this.textRotation, 0.0);
    writer.write(51, this.horizontal, 0.0);
    if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007))
    {
      writer.write(73, this.group73);
      writer.write(74, this.arrow1Flipped);
      writer.write(75, this.arrow2Flipped);
    }
    if (r13orNewer)
    {
      writeUpward(writer);
    }
    if (this.dimensionStyle != null)
    {
      writer.write(3, this.dimensionStyle.getName());
    }
    writer.write(12, new ImmutablePoint3D(this.insertionPoint, this.elevation),
        IPoint3D.ZERO);
  }

  @Override
  public void addBounds(@NotNull final VariableBounds3D bounds,
                        @NotNull final Transformation3D transformation,
                        @NotNull final RayBoundsHandling rayBoundsHandling, final boolean ignoreNewEntities)
  {
    // Only the block contributes to the bounds; a dimension without a block adds nothing.
    if (this.block != null)
    {
      this.block.addBounds(bounds, getBlockInsertionTransformation(), rayBoundsHandling, ignoreNewEntities);
    }
  }

  @NotNull
  public abstract Type getDimensionType();

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> consumer)
  {
    super.collectProperties(consumer);

    final StringBuilder dimTypeDescription = new StringBuilder();
    final Type dimensionType = getDimensionType();
    switch (dimensionType)
    {
      case Standard:
        dimTypeDescription.append(I18n.getString("valDIM_TYPE_STANDARD"));
        break;
      case Aligned:
        dimTypeDescription.append(I18n.getString("valDIM_TYPE_ALIGNED"));
        break;
      case Angular:
        dimTypeDescription.append(I18n.getString("valDIM_TYPE_ANGULAR"));
        break;
      case Diameter:
        dimTypeDescription.append(I18n.getString("valDIM_TYPE_DIAMETER"));
        break;
      case Radius:
        dimTypeDescription.append(I18n.getString("valDIM_TYPE_RADIUS"));
        break;
      case Angular3Point:
        dimTypeDescription.append(I18n.getString("valDIM_TYPE_ANGULAR_3POINT"));
        break;
      case Ordinate:
        dimTypeDescription.append(I18n.getString("valDIM_TYPE_ORDINATE"));
        break;
      default:
          /* ignored */
    }
    // The flag descriptions are appended after the type name, each separated by " / ".
    if (this.typeFlags.isSet(TypeFlags.SingleReference))
    {
      dimTypeDescription.append(" / ").append(I18n.getString("valDIM_SINGLE_REF"));
    }
    if (dimensionType == Type.Ordinate)
    {
      dimTypeDescription.append(" / ").append(I18n.getString(
          this.typeFlags.isSet(TypeFlags.OrdinateX) ? "valDIM_ORDINATE_X" : "valDIM_ORDINATE_Y"));
    }
    if (this.typeFlags.isSet(TypeFlags.UserDefinedTextPosition))
    {
      dimTypeDescription.append(" / ").append(I18n.getString("valDIM_USER_TEXT_POS"));
    }
    consumer.accept(ObjectPropertyInfo.get("infDIMtype", dimTypeDescription.toString(), 70));
    consumer.accept(ObjectPropertyInfo.get("infDIMdefinitionPoint", this.definitionPoint, 10));
    consumer.accept(ObjectPropertyInfo.get("infDIMtextCenterPoint", new ImmutablePoint3D(this.textMiddle, this.elevation), 11));
    consumer.accept(ObjectPropertyInfo.get("infDIMinsertPoint", this.insertionPoint, 12));
    if (block != null)
    {
      consumer.accept(ObjectPropertyInfo.get("infDIMblockName", this.block.getName(), this.block, 2));
    }
    if (this.dimensionStyle != null)
    {
      consumer.accept(ObjectPropertyInfo.get("infDIMstyleName", this.dimensionStyle.getName(), this.dimensionStyle, 3));
    }
    consumer.accept(ObjectPropertyInfo.get("infDIMtext", this.text, 1));
    consumer.accept(ObjectPropertyInfo.get("infDIMhorizontal", this.horizontal, 51));
    consumer.accept(ObjectPropertyInfo.get("infDIMtextRot", this.textRotation, 53));
    // These properties exist only for AutoCAD 2000 and newer, matching the version check used when
    // writing.
    if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000))
    {
      consumer.accept(ObjectPropertyInfo.get("infMTEXTattach", this.attachment.getLocalizedDescription(), 71));
      consumer.accept(ObjectPropertyInfo.get("infMTEXTspacing", this.lineSpacing.getLocalizedDescription(), 72));
      consumer.accept(ObjectPropertyInfo.get("infDIMlineSpacingFactor", Double.valueOf(this.lineSpacingFactor), 41));
      consumer.accept(ObjectPropertyInfo.get("infDIMactualMeasure", Double.valueOf(this.actualMeasurement), 42));
    }
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version)
  {
    // Dimensions never need a class register entry for any version.
    return false;
  }

  @Nullable
  @Override
  public String getMainAutocadClassName()
  {
    return AUTOCAD_CLASS_NAME;
  }

  @NotNull
  public abstract String getDimensionSubClassName();

  @Override
  public Collection<AcBlock> getReferencedBlocks()
  {
    // The list holds at most the one block of this dimension, and it is empty when there is no
    // block.
    final List<AcBlock> result = new ArrayList<>(1);
    if (this.block != null)
    {
      result.add(this.block);
    }
    return result;
  }

  @Override
  public void translate(final double dx, final double dy, final double dz)
      throws AcException
  {
    final ImmutableVector3D dxyz = new ImmutableVector3D(dx, dy, dz);
    // The arbitrary axis matrix is orthonormal, so its transpose is its inverse, and multiplying
    // by it turns the WCS offset into OCS. The OCS Z part moves the elevation, and the OCS XY part
    // moves the 2D text middle.
    final IVector3D localDxyz = new Matrix3X3(getArbitraryAxisTransformationOrUnity())
        .getTransposed().mult(dxyz);
    this.elevation += localDxyz.getZ();
    translate(dxyz, localDxyz.as2D());
  }

  /**
   * Moves all points by the given vector.
   * @param vectorWCS World coordinate system coordinates.
   * @param vectorOCS Object coordinate system coordinates.
   */
  protected void translate(@NotNull final IVector3D vectorWCS, @NotNull final IVector2D vectorOCS)
  {
    // The definition and insertion points are moved by the WCS offset, while the 2D text middle is
    // moved by the OCS offset. Subclasses that override this method must keep this split for any
    // points they add.
    this.definitionPoint = this.definitionPoint.plus(vectorWCS);
    this.insertionPoint = this.insertionPoint.plus(vectorWCS);
    this.textMiddle = this.textMiddle.plus(vectorOCS);
  }

  @NotNull
  @Override
  public String getEntityType()
  {
    return ENTITY_TYPE;
  }

  @Nullable
  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum()
  {
    return AcConverter.ENTITY_TYPE_DIMENSION;
  }

  @Override
  public <S> void convert(@NotNull final AcConverter<S> converter, final S state)
  {
    converter.convert(this, state);
  }

  @Override
  protected void onActivation()
  {
    super.onActivation();

    if (this.dimensionStyle != null)
    {
      this.dimensionStyle.reference();
    }

    final Drawing drawing = getDrawing();

    if (this.block != null)
    {
      // Activation and deactivation must stay balanced. Each reference() call here is matched by
      // an unReference() call in onDeactivation.
      this.block.reference();
      // A block that is not active yet is added to the drawing here. If a different block already
      // uses the same name, this block is first renamed to the next free anonymous dimension name,
      // so block names stay unique in the drawing.
      if (!this.block.isActive())
      {
        final AcBlock existingBlock = drawing.getBlock(this.block.getName());
        if (existingBlock != null)
        {
          if (existingBlock != this.block)
          {
            // A differing block with the same name already exists
            this.block.setName(drawing.requireBlocks().getAnonymousBlockHelper().getNextName(ANONYMOUS_BLOCK_PREFIX));
            drawing.addBlock(this.block);
          }
        }
        else
        {
          drawing.addBlock(this.block);
        }
      }
    }

    if (isChangeableModel())
    {
      // Keep track of the removal or replacement of the dimension style
      getDrawing().getTables().getTableDIMSTYLE().addObjectCollectionListener(new AcObjectCollectionListener<AcDimStyle>()
      {
        @Override
        public void objectAdded(@NotNull final AcObjectSet<? extends AcDimStyle> set, @NotNull final AcDimStyle dimStyle)
        {
        }

        @Override
        public void objectRemoved(@NotNull final AcObjectSet<? extends AcDimStyle> set, @NotNull final AcDimStyle dimStyle)
        {
          if (dimStyle == AcDimension.this.dimensionStyle)
          {
            // Reset the dimension style to STANDARD
            AcDimension.this.dimensionStyle = drawing.getDimensionStyle("STANDARD");
          }
        }

        @Override
        public void objectReplaced(@NotNull final AcObjectSet<? extends AcDimStyle> set, @NotNull final AcDimStyle oldDimStyle, @NotNull final AcDimStyle newDimStyle)
        {
          if (oldDimStyle == AcDimension.this.dimensionStyle)
          {
            setDimensionStyle(newDimStyle);
          }
        }

        @Override
        @NotNull
        public Object getMarker()
        {
          return AcDimension.this;
        }
      });

      // Keep track of the removal of the named block
      getDrawing().requireBlocks().addBlockCollectionListener(new AcObjectCollectionListener<AcBlock>()
      {
        @Override
        public void objectAdded(@NotNull final AcObjectSet<? extends AcBlock> set, @NotNull final AcBlock block)
        {
        }

        @Override
        public void objectRemoved(@NotNull final AcObjectSet<? extends AcBlock> set, @NotNull final AcBlock block)
        {
          if (block == AcDimension.this.block)
          {
            AcDimension.this.removeMe();
          }
        }

        @Override
        public void objectReplaced(@NotNull final AcObjectSet<? extends AcBlock> set, @NotNull final AcBlock oldBlock, @NotNull final AcBlock newBlock)
        {
        }

        @Override
        @NotNull
        public Object getMarker()
        {
          return AcDimension.this;
        }
      });

    }
  }

  @Override
  protected void onDeactivation()
  {
    if (isChangeableModel())
    {
      getDrawing().getTables().getTableDIMSTYLE().removeObjectCollectionListenerByMarker(this);
    }

    if (this.block != null)
    {
      // The block is treated as owned by this dimension, so it is dropped from the drawing
      // together with the dimension.
      this.block.unReference();
      getDrawing().requireBlocks().removeBlock(this.block);
    }

    if (this.dimensionStyle != null)
    {
      this.dimensionStyle.unReference();
    }

    // Now, finish up deactivation.
    super.onDeactivation();
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity()
  {
    return MissingSeverity.Substantial;
  }

  /**
   * Returns the privacy leak indicators for this entity.
   * @return the bitmask with the set privacy leak indicators
   */
  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
  {
    return getBasicPrivacyLeakFlagsDwg();
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
  {
    return getBasicPrivacyLeakFlagsDxf();
  }

  @NotNull
  public abstract Dict<AcScale, ? extends DimensionContextData<?>> getAnnotationScaleOverrides();

  @Nullable
  public Countable<AnnotationScaleSetup<T, AcBlock>> getAnnotationScaleDimensionBlocks()
  {
    // This returns null when the dimension is not annotative, and also when there is no definition
    // scale and the entity is not a recomposed one with both a layer recomposition setup and a
    // block.
    if (!isAnnotative())
    {
      return null;
    }

    @SuppressWarnings("unchecked") final T self = (T) this;
    final AcScale definitionScale = getDefinitionScale();
    if (definitionScale == null)
    {
      if (isRecomposed())
      {
        final AcLayer.AnnotativeRecomposition recomposition = getLayer().getAnnotativeDecompositionSetup();
        final AcBlock block = getBlock();
        if (recomposition != null && block != null)
        {
          //noinspection unchecked
          return Countable.viewArray(
              new AnnotationScaleSetup<>(self, recomposition.getOriginalLayer(), block),
              new AnnotationScaleSetup<>(self, recomposition.getOriginalLayer(),
                  recomposition.getScale(), recomposition.getScale(), IPoint3D.INVALID, block));
        }
      }
      return null;
    }

    final Dict<AcScale, ? extends DimensionContextData<?>> scaleOverrides = getAnnotationScaleOverrides();
    final ArrayList<AnnotationScaleSetup<T, AcBlock>> result;

    if (isAnnotationAlwaysVisible())
    {
      // The extra slot is for the primary block of the definition scale. An annotative dimension
      // that is always visible is expected to have an override for its definition scale.
      result = new ArrayList<>(scaleOverrides.size() + 1);
      final DimensionContextData<?> primaryOverride = scaleOverrides.get(definitionScale);
      assert primaryOverride != null;
      final AcBlock primaryOverrideDimBlock = primaryOverride.getDimBlock();
      if (primaryOverrideDimBlock != null)
      {
        result.add(new AnnotationScaleSetup<>(self, primaryOverrideDimBlock));
      }
    }
    else
    {
      result = new ArrayList<>(scaleOverrides.size());
    }

    Types.map(result, scaleOverrides.entries(), entry -> {
      // Overrides without a dimension block produce no setup.
      final AcBlock overrideDimBlock = entry.getValue().getDimBlock();
      if (overrideDimBlock != null)
      {
        return new AnnotationScaleSetup<>(self, entry.getKey(), definitionScale, IPoint3D.INVALID, overrideDimBlock);
      }
      return null;
    }, null);

    // The capacity was reserved for all overrides, but entries may have been skipped, so the list
    // is trimmed before a read-only view is returned.
    result.trimToSize();
    return Countable.viewCollection(result);
  }

  /**
   * Collect all references for the object.
   *
   * @param handleCollector the handle collector
   */
  @Override
  protected void collectReferences(@NotNull final HandleCollector handleCollector)
  {
    super.collectReferences(handleCollector);
    // The block and the style are handed over even when they are null.
    handleCollector.add(this.block);
    handleCollector.add(this.dimensionStyle);
  }

  /**
   * The dimension type flags.
   */
  public enum TypeFlags implements BitFlag
  {
    /**
     * If set, indicates that a single reference is owned by the dimension.
     */
    SingleReference(5),

    /**
     * If set, ordinate X value is used; if not set, Y value is used. The DXF value
     * is bit value 64.
     */
    OrdinateX(6),

    /**
     * Use textMiddle (DXF group 11/21) instead of a position computed from other properties.
     */
    UserDefinedTextPosition(7);

    @NotNull
    private final BitFlag flag;

    /**
     * The argument is a bit index, not a bit value, so index 5 stands for bit value 32 and index 7
     * for 128.
     */
    TypeFlags(final int ordinal) {
      this.flag = SimpleBitFlag.get(ordinal);
    }

    /** None of the flags. */
    @NotNull
    public static final EnumBitMask<TypeFlags> NONE = EnumBitMask.NONE16.cast(TypeFlags.class);

    /** Default flags are: SingleReference. */
    @NotNull
    public static EnumBitMask<TypeFlags> DEFAULT = EnumBitMask.combine(SingleReference);

    @Override
    public boolean isSetIn(@NotNull final BitMask bitMask)
    {
      return flag.isSetIn(bitMask);
    }

    @NotNull
    @Override
    public BitMask setIn(@NotNull final BitMask bitMask)
    {
      return flag.setIn(bitMask);
    }

    @NotNull
    @Override
    public BitMask clearIn(@NotNull final BitMask bitMask)
    {
      return flag.clearIn(bitMask);
    }

    /**
     * Converts an internal value into dimension type flags.
     * @param internalValue the internal value
     * @return the dimension type flags
     */
    @NotNull
    public static EnumBitMask<TypeFlags> fromInternal(final int internalValue)
    {
      // keep only the flag bits 5 to 7, the lower bits hold the dimension type
      return EnumBitMask.get16(internalValue & 0xe0, TypeFlags.class);
    }
  }

  /** The dimension type */
  public enum Type {
    Standard("AcDbRotatedDimension", AcLinearDimension::new),
    Aligned("AcDbAlignedDimension", AcAlignedDimension::new),
    Angular("AcDb2LineAngularDimension", Ac2LineAngularDimension::new),
    Diameter("AcDbDiametricDimension", AcDiametricDimension::new),
    Radius("AcDbRadialDimension", AcRadialDimension::new),
    Angular3Point("AcDb3PointAngularDimension", Ac3PointAngularDimension::new),
    Ordinate("AcDbOrdinateDimension", AcOrdinateDimension::new);

    @NotNull private final String acClass;
    /**
     * The specializer turns a generic prototype read from DXF into the concrete dimension subclass
     * for this type.
     */
    private final Specializer specializer;

    Type(@NotNull final String acClass, @NotNull final Specializer specializer) {
      this.acClass = acClass;
      this.specializer = specializer;
    }

    @NotNull
    public String getAcClass()
    {
      return acClass;
    }

    @NotNull
    public AcDimension<?> specialized(@NotNull final ProtoDimension protoDimension, @NotNull final DxfReadState acContext)
        throws AcException
    {
      return this.specializer.specialize(protoDimension, acContext);
    }

    /**
     * Converts an internal value into a dimension type enum.
     * @param internalValue the internal value
     * @return the dimension type enum
     */
    @Nullable
    public static Type fromInternal(final int internalValue)
    {
      // Values outside the range of the ordinals give null here; the overload below returns the
      // given default instead.
      return Enums.getEnumFromOrdinal(VALUES, internalValue);
    }

    /**
     * Converts an internal value into a dimension type enum.
     * @param internalValue the internal value
     * @return the dimension type enum
     */
    @NotNull
    public static Type fromInternal(final int internalValue, @NotNull Type defaultType)
    {
      return Enums.getEnumFromOrdinal(VALUES, internalValue, defaultType);
    }

    /**
     * The ordinals of the constants in Type are the dimension type values stored in the low bits
     * of DXF group 70, so fromInternal and getDxfFlags depend on the declaration order above.
     * Never reorder or insert constants; for example, Ordinate must keep ordinal 6.
     */
    private static final Type[] VALUES = values();
  }

  private interface Specializer {
    @NotNull
    AcDimension<?> specialize(@NotNull ProtoDimension protoDimension, @NotNull DxfReadState acContext)
        throws AcException;
  }
}
