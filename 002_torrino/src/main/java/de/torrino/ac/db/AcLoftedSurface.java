package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ByteIndexable;
import de.torrino.generics.Copyable;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.debug.Debug;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A DXF loft surface.
 * <p><strong>Class name:</strong> LOFTEDSURFACE</p>
 * <p><strong>AutoCAD class:</strong> AcDbLoftedSurface</p>
 * <p><strong>ACIS supported:</strong> {@literal yes}</p>
 * <p><strong>Implemented:</strong> yes, but only reading and writing DXF; no interpretation of the ACIS code</p>
 * <p><strong>Derives from:</strong> {@link AcSurfaceBase}</p>
 */
public class AcLoftedSurface extends AcSurfaceBase<AcLoftedSurface>
{

  /**
   * The entity type.
   */
  public static final String ENTITY_TYPE = "LOFTEDSURFACE";

  /**
   * The associated AutoCAD class name.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbLoftedSurface";

  /**
   * Tags for {@link #setGroup} to identify subentities.
   */
  private static final String TAG_LOFT_ENTITY_TRANSFORM = "LOFT_ENTITY_TRANSFORM";
  private static final String TAG_CURRENT_INTERNAL_ACIS_DATA = "INTERNAL_ACIS_DATA";

  /**
   * The loft entity transform.
   * DXF subclass marker: <kbd>AcDbLoftedSurface</kbd><br>
   * DXF group: <kbd>40</kbd><br>
   */
  private final Matrix4X4 loftEntityTransformation = new Matrix4X4();

  /**
   * The internal data objects.
   */
  @NotNull
  private List<InternalData> internalData;

  /**
   * The plane normal lofting type.
   */
  private int planeNormalLoftingType;

  /**
   * The start draft angle.
   */
  @NotNull
  private Angle startDraftAngle;

  /**
   * The end draft angle.
   */
  @NotNull
  private Angle endDraftAngle;

  /**
   * The start draft magnitude.
   */
  private double startDraftMagnitude;

  /**
   * The end draft magnitude.
   */
  private double endDraftMagnitude;

  /**
   * Whether "Arc length parametrization" is set or not.
   */
  private boolean arcLengthParametrizationFlag;

  /**
   * Whether "No twist" is set or not.
   */
  private boolean noTwistFlag;

  /**
   * Whether "Align direction" is set or not.
   */
  private boolean alignDirectionFlag;

  /**
   * Whether "Simple surfaces" is set or not.
   */
  private boolean createSimpleSurfaceFlag;

  /**
   * Whether "Closed surfaces" is set or not.
   */
  private boolean createClosedSurfaceFlag;

  /**
   * Whether "Solid" is set or not.
   */
  private boolean solidFlag;

  /**
   * Whether "Ruled surface" is set or not.
   */
  private boolean createRuledSurfaceFlag;

  /**
   * Whether "Virtual guide" is set or not.
   */
  private boolean virtualGuideFlag;


  /**
   * Create a new, uninitialized entity.
   *
   * @param drawing the drawing this entity is part of.
   */
  public AcLoftedSurface(@NotNull final Drawing drawing)
  {
    super(drawing);
    // Both draft angles default to a quarter circle until groups 41 and 42 are read.
    this.startDraftAngle = this.endDraftAngle = Angle.QUARTER_CIRCLE_RADIANS;
    this.internalData = new LinkedList<>();
  }

  /**
   * Do a deep copy of an object into the given one here.
   * This is either a new object (at this) or one of same type
   *
   * @param object the object to copy from
   * @param context the context to use
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> object, @NotNull CloneContext context)
  {
    super.deepCopyFrom(object, context);
    final AcLoftedSurface other = (AcLoftedSurface)object;
    this.loftEntityTransformation.setFrom(other.loftEntityTransformation);
    // The internal data list is copied rather than shared, so later changes to one entity's list
    // do not reach the other.
    this.internalData = Types.copy(other.internalData);
    this.planeNormalLoftingType = other.planeNormalLoftingType;
    this.startDraftAngle = other.startDraftAngle;
    this.endDraftAngle = other.endDraftAngle;
    this.startDraftMagnitude = other.startDraftMagnitude;
    this.endDraftMagnitude = other.endDraftMagnitude;

    this.arcLengthParametrizationFlag = other.arcLengthParametrizationFlag;
    this.noTwistFlag = other.noTwistFlag;
    this.alignDirectionFlag = other.alignDirectionFlag;
    this.createSimpleSurfaceFlag = other.createSimpleSurfaceFlag;
    this.createClosedSurfaceFlag = other.createClosedSurfaceFlag;
    this.solidFlag = other.solidFlag;
    this.createRuledSurfaceFlag = other.createRuledSurfaceFlag;
    this.virtualGuideFlag = other.virtualGuideFlag;
  }

  /**
   * Set a group of a DXF entity.
   * This is the short variant that passes a value type appropriate for the DXF group code.<br>
   * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
   * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
   * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
   *
   * @param groupCode the group's groupCode
   * @param value current value, corresponding to the group code being read
   * @param readState the read state helper
   * @return handled = {@literal true} or not handled = {@literal false}
   */
  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState)
  {
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass()))
    {
      switch (groupCode)
      {
        case 70:
          // Group 70 is shared: the current internal data block takes it first as its SAT start
          // marker, and only if that block declines is the value the plane normal lofting type.
          final InternalData safd = (InternalData)readState.getTemporaryData(TAG_CURRENT_INTERNAL_ACIS_DATA);
          if (safd == null || !safd.setGroup(groupCode, value, readState))
          {
            this.planeNormalLoftingType = value;
            // Once the lofting type is read, no internal data block stays current, so later groups
            // 1 and 70 are not routed to a block.
            readState.setTemporaryData(TAG_CURRENT_INTERNAL_ACIS_DATA, null);
          }
          return true;
        case 290:
          this.arcLengthParametrizationFlag = value != 0;
          return true;
        case 291:
          this.noTwistFlag = value != 0;
          return true;
        case 292:
          this.alignDirectionFlag = value != 0;
          return true;
        case 293:
          this.createSimpleSurfaceFlag = value != 0;
          return true;
        case 294:
          this.createClosedSurfaceFlag = value != 0;
          return true;
        case 295:
          this.solidFlag = value != 0;
          return true;
        case 296:
          this.createRuledSurfaceFlag = value != 0;
          return true;
        case 297:
          this.virtualGuideFlag = value != 0;
          return true;
      }
    }
    return super.setGroup(groupCode, value, readState);
  }

  /**
   * Set a group of a DXF entity.
   * This is the {@link String} variant that passes a value type appropriate for the DXF group code.<br>
   * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
   * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
   * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
   *
   * @param groupCode the group's groupCode
   * @param value current value, corresponding to the group code being read
   * @param readState the read state helper
   * @return handled = {@literal true} or not handled = {@literal false}
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState)
  {
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass()))
    {
      if (groupCode == 1)
      {
        final InternalData safd = (InternalData)readState.getTemporaryData(TAG_CURRENT_INTERNAL_ACIS_DATA);
        if (safd != null)
          return safd.setGroup(groupCode, value, readState);
      }
    }
    return super.setGroup(groupCode, value, readState);
  }

  /**
   * Set a group of a DXF entity.
   * This is the {@code double} variant that passes a value type appropriate for the DXF group code.<br>
   * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
   * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
   * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
   *
   * @param groupCode the group's groupCode
   * @param value current value, corresponding to the group code being read
   * @param readState the read state helper
   * @return handled = {@literal true} or not handled = {@literal false}
   */
  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState)
  {
    // This variant compares the class name ignoring case, while the other variants require an
    // exact match.
    if ("AcDbLoftedSurface".equalsIgnoreCase(readState.getCurrentAutocadClass()))
    {
      switch (groupCode)
      {
        case 40:
          // Group 40 appears repeatedly; each value fills the next matrix element, with progress
          // kept in the read state under the transform tag.
          updateMatrix(readState, TAG_LOFT_ENTITY_TRANSFORM, this.loftEntityTransformation, value);
          return true;
        case 41:
          this.startDraftAngle = Angle.radians(value);
          return true;
        case 42:
          this.endDraftAngle = Angle.radians(value);
          return true;
        case 43:
          this.startDraftMagnitude = value;
          return true;
        case 44:
          this.endDraftMagnitude = value;
          return true;
      }
    }
    return super.setGroup(groupCode, value, readState);
  }

  /**
   * Set a group of a DXF entity.
   * This is the {@code int} variant that passes a value type appropriate for the DXF group code.<br>
   * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
   * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
   * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
   *
   * @param groupCode the group's groupCode
   * @param value current value, corresponding to the group code being read
   * @param readState the read state helper
   * @return handled = {@literal true} or not handled = {@literal false}
   */
  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState)
  {
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass()))
    {
      if (groupCode == 90)
      {
        // A group 90 starts a new internal data block when none is current or the current one
        // already has SAT lines or a bit length; otherwise it belongs to the block in progress.
        // Each new block is appended, so the list keeps file order.
        InternalData safd = (InternalData)readState.getTemporaryData(TAG_CURRENT_INTERNAL_ACIS_DATA);
        if (safd == null || safd.isFinished())
        {
          safd = this.new InternalData();
          readState.setTemporaryData(TAG_CURRENT_INTERNAL_ACIS_DATA, safd);
          this.internalData.add(safd);
        }
        return safd.setGroup(groupCode, value, readState);
      }
    }
    return super.setGroup(groupCode, value, readState);
  }

  /**
   * Set a group of a DXF entity.
   * This is the {@code long} variant that passes a value type appropriate for the DXF group code.<br>
   * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
   * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
   * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
   *
   * @param groupCode the group's groupCode
   * @param value current value, corresponding to the group code being read
   * @param readState the read state helper
   * @return handled = {@literal true} or not handled = {@literal false}
   */
  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState)
  {
    return super.setGroup(groupCode, value, readState);
  }

  /**
   * Write the specific surface data.
   *
   * @param writer the writer to use
   * @throws AcException if writing encountered an error
   */
  @Override
  protected void writeSurfaceData(@NotNull ExtendedDxfWriter writer) throws AcException
  {
    writer.write(100, AUTOCAD_CLASS_NAME);
    writeMatrix(writer, 40, this.loftEntityTransformation);
    // The internal data blocks must come before group 70 here, because on reading a group 70 is
    // first offered to the current block.
    for (InternalData id : this.internalData)
      id.write(writer);
    writer.writeInt16(70, this.planeNormalLoftingType);
    writer.writeFloat(41, this.startDraftAngle.radians());
    writer.writeFloat(42, this.endDraftAngle.radians());
    writer.writeFloat(43, this.startDraftMagnitude);
    writer.writeFloat(44, this.endDraftMagnitude);
    writer.write(290, this.arcLengthParametrizationFlag);
    writer.write(291, this.noTwistFlag);
    writer.write(292, this.alignDirectionFlag);
    writer.write(293, this.createSimpleSurfaceFlag);
    writer.write(294, this.createClosedSurfaceFlag);
    writer.write(295, this.solidFlag);
    writer.write(296, this.createRuledSurfaceFlag);
    writer.write(297, this.virtualGuideFlag);
  }

  /**
   * Called after reading is finished.
   *
   * @param readState the read state to report to if needed
   * @return {@literal true} on success
   */
  @Override
  public boolean finishRead(@NotNull DxfReadState readState)
  {
    if (ACIS_DUMP)
    {
      final Drawing drawing = this.getDrawing();
      final String filename = drawing.getFilename();
      if (filename != null)
      {
        int idx = 0;
        for (InternalData id : this.internalData)
        {
          final String satCode = id.getSatCode();
          if (satCode != null && !satCode.isEmpty())
          {
            // Each non-empty SAT block is dumped to its own file, named from the drawing file,
            // entity type, handle and a running index that counts only dumped blocks. A failed
            // write is reported and the remaining blocks are still tried.
            try (final OutputStream os = Files.newOutputStream(Paths.get(String.format("%s_%s_%s-%d.%s", filename, this.getEntityType(), this.getHandle(), idx++, "sat"))))
            {
              os.write(satCode.getBytes(StandardCharsets.UTF_8));
            }
            catch (Throwable th)
            {
              Debug.warn(th);
            }
          }
        }
      }
    }

    for (InternalData id : this.internalData)
      id.finishRead(readState);
    return super.finishRead(readState);
  }

  /**
   * Accept an {@link AcEntityVisitor}.
   *
   * @param visitor the visitor to accept
   */
  @Override
  public void accept(@NotNull AcEntityVisitor visitor)
  {
    visitor.visit(this);
  }

  /**
   * Create a new instance of the same type in the specified drawing
   *
   * @param drawing the drawing to create the instance of
   * @return the new instance
   */
  @Override
  @NotNull
  protected AcLoftedSurface create(@NotNull Drawing drawing)
  {
    return new AcLoftedSurface(drawing);
  }

  /**
   * Gets the loft entity transformation.
   *
   * @return transformation of the loft entity
   */
  @NotNull
  public Transformation3D getLoftEntityTransformation()
  {
    return this.loftEntityTransformation;
  }

  /**
   * Sets the loft entity transformation.
   *
   * @param loftEntityTransformation transformation of the loft entity
   */
  public void setLoftEntityTransformation(@NotNull final Transformation3D loftEntityTransformation)
  {
    this.loftEntityTransformation.setFrom(loftEntityTransformation);
  }

  /**
   * Gets the plane normal lofting type.
   *
   * @return plane normal lofting type
   */
  public int getPlaneNormalLoftingType()
  {
    return this.planeNormalLoftingType;
  }

  /**
   * Sets the plane normal lofting type.
   *
   * @param planeNormalLoftingType plane normal lofting type
   */
  public void setPlaneNormalLoftingType(final int planeNormalLoftingType)
  {
    this.planeNormalLoftingType = planeNormalLoftingType;
  }

  /**
   * Gets the start draft angle.
   *
   * @return start draft angle
   */
  @NotNull
  public Angle getStartDraftAngle()
  {
    return this.startDraftAngle;
  }

  /**
   * Sets the start draft angle.
   *
   * @param startDraftAngle start draft angle
   */
  public void setStartDraftAngle(@NotNull final Angle startDraftAngle)
  {
    this.startDraftAngle = startDraftAngle;
  }

  /**
   * Gets the end draft angle.
   *
   * @return end draft angle
   */
  @NotNull
  public Angle getEndDraftAngle()
  {
    return this.endDraftAngle;
  }

  /**
   * Sets the end draft angle.
   *
   * @param endDraftAngle end draft angle
   */
  public void setEndDraftAngle(@NotNull final Angle endDraftAngle)
  {
    this.endDraftAngle = endDraftAngle;
  }

  /**
   * Gets the start draft magnitude.
   *
   * @return start draft magnitude
   */
  public double getStartDraftMagnitude()
  {
    return this.startDraftMagnitude;
  }

  /**
   * Sets the start draft magnitude.
   *
   * @param startDraftMagnitude start draft magnitude
   */
  public void setStartDraftMagnitude(final double startDraftMagnitude)
  {
    this.startDraftMagnitude = startDraftMagnitude;
  }

  /**
   * Gets the end draft magnitude.
   *
   * @return end draft magnitude
   */
  public double getEndDraftMagnitude()
  {
    return this.endDraftMagnitude;
  }

  /**
   * Sets the end draft magnitude.
   *
   * @param endDraftMagnitude end draft magnitude
   */
  public void setEndDraftMagnitude(final double endDraftMagnitude)
  {
    this.endDraftMagnitude = endDraftMagnitude;
  }

  /**
   * Checks whether "Arc length parametrization" is set or not.
   *
   * @return {@literal true} if "Arc length parametrization" is set.
   */
  public boolean hasArcLengthParametrization()
  {
    return this.arcLengthParametrizationFlag;
  }

  /**
   * Sets/clears "Arc length parametrization".
   *
   * @param arcLengthParametrizationFlag {@literal true} to set, {@literal false} to clear
   */
  public void setArcLengthParametrizationFlag(final boolean arcLengthParametrizationFlag)
  {
    this.arcLengthParametrizationFlag = arcLengthParametrizationFlag;
  }

  /**
   * Checks whether "No twist" is set or not.
   *
   * @return {@literal true} if "No twist" is set.
   */
  public boolean hasNoTwistFlag()
  {
    return this.noTwistFlag;
  }

  /**
   * Sets/clears "No twist".
   *
   * @param noTwistFlag {@literal true} to set, {@literal false} to clear
   */
  public void setNoTwistFlag(final boolean noTwistFlag)
  {
    this.noTwistFlag = noTwistFlag;
  }

  /**
   * Checks whether "Align direction" is set or not.
   *
   * @return {@literal true} if "Align direction" is set.
   */
  public boolean hasAlignDirectionFlag()
  {
    return this.alignDirectionFlag;
  }

  /**
   * Sets/clears "Align direction".
   *
   * @param alignDirectionFlag {@literal true} to set, {@literal false} to clear
   */
  public void setAlignDirectionFlag(final boolean alignDirectionFlag)
  {
    this.alignDirectionFlag = alignDirectionFlag;
  }

  /**
   * Checks whether "Simple surfaces" is set or not.
   *
   * @return {@literal true} if "Simple surfaces" is set.
   */
  public boolean hasCreateSimpleSurfaceFlag()
  {
    return this.createSimpleSurfaceFlag;
  }

  /**
   * Sets/clears "Simple surfaces".
   *
   * @param createSimpleSurfaceFlag {@literal true} to set, {@literal false} to clear
   */
  public void setCreateSimpleSurfaceFlag(final boolean createSimpleSurfaceFlag)
  {
    this.createSimpleSurfaceFlag = createSimpleSurfaceFlag;
  }

  /**
   * Checks whether "Closed surfaces" is set or not.
   *
   * @return {@literal true} if "Closed surfaces" is set.
   */
  public boolean hasCreateClosedSurfaceFlag()
  {
    return this.createClosedSurfaceFlag;
  }

  /**
   * Sets/clears "Closed surfaces".
   *
   * @param createClosedSurfaceFlag {@literal true} to set, {@literal false} to clear
   */
  public void setCreateClosedSurfaceFlag(final boolean createClosedSurfaceFlag)
  {
    this.createClosedSurfaceFlag = createClosedSurfaceFlag;
  }

  /**
   * Checks whether "Solid" is set or not.
   *
   * @return {@literal true} if "Solid" is set.
   */
  public boolean hasSolidFlag()
  {
    return this.solidFlag;
  }

  /**
   * Sets/clears "Solid".
   *
   * @param solidFlag {@literal true} to set, {@literal false} to clear
   */
  public void setSolidFlag(final boolean solidFlag)
  {
    this.solidFlag = solidFlag;
  }

  /**
   * Checks whether "Ruled surface" is set or not.
   *
   * @return {@literal true} if "Ruled surface" is set.
   */
  public boolean isCreateRuledSurfaceFlag()
  {
    return this.createRuledSurfaceFlag;
  }

  /**
   * Sets/clears "Ruled surface".
   *
   * @param createRuledSurfaceFlag {@literal true} to set, {@literal false} to clear
   */
  public void setCreateRuledSurfaceFlag(final boolean createRuledSurfaceFlag)
  {
    this.createRuledSurfaceFlag = createRuledSurfaceFlag;
  }

  /**
   * Checks whether "Virtual guide" is set or not.
   *
   * @return {@literal true} if "Virtual guide" is set.
   */
  public boolean hasVirtualGuideFlag()
  {
    return this.virtualGuideFlag;
  }

  /**
   * Sets/clears "Virtual guide".
   *
   * @param virtualGuideFlag {@literal true} to set, {@literal false} to clear
   */
  public void setVirtualGuideFlag(final boolean virtualGuideFlag)
  {
    this.virtualGuideFlag = virtualGuideFlag;
  }

  /**
   * No bounds are added, so this entity does not widen the accumulated bounds.
   */
  @Override
  public void addBounds(@NotNull VariableBounds3D cumulativeBounds, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling ignored1, boolean ignored2)
  {
  }

  @Override
  public void translate(double dx, double dy, double dz) throws AcException
  {
    // Moving is refused for this entity in every case.
    throw new AcException("err!NoTranslation", ENTITY_TYPE);
  }

  /**
   * Gets the entity type.
   *
   * @return the entity type string
   */
  @Override
  @NotNull
  public String getEntityType()
  {
    return ENTITY_TYPE;
  }

  /**
   * Gets the entity type as {@code enum} value.
   *
   * @return the entity type
   */
  @Nullable
  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum()
  {
    return AcConverter.ENTITY_TYPE_LOFTEDSURFACE;
  }

  /**
   * Convert this entity using the given converter.
   *
   * @param converter the converter to use
   * @param x the first conversion parameter
   */
  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, S x)
  {
    converter.convert(this, x);
  }

  /**
   * The AutoCAD class name of this entity.
   *
   * @return class name or {@literal null}.
   */
  @Nullable
  @Override
  public String getAutocadClassName()
  {
    return AUTOCAD_CLASS_NAME;
  }



  /**
   * One internal data block of the entity: a data specifier, and either SAT text lines, binary
   * data with its bit length, or both. Its read methods are fed by the entity, which decides which
   * block is current.
   */
  public class InternalData implements DxfIOInterface, Copyable<InternalData>
  {
    private int dataSpecifier;
    @Nullable
    private List<String> satLines;
    private int bitLength;
    @Nullable
    private byte[] bytes;

    InternalData()
    {
    }

    public InternalData(int dataSpecifier, @Nullable List<String> satLines, int bitLength, @Nullable byte[] bytes)
    {
      this.dataSpecifier = dataSpecifier;
      // The SAT lines and bytes are copied on construction, so the new block shares no mutable
      // state with the given arguments.
      this.satLines = satLines != null ? new ArrayList<>(satLines) : null;
      this.bitLength = bitLength;
      this.bytes = bytes != null ? bytes.clone() : null;
    }

    public InternalData(@NotNull InternalData other)
    {
      this(other.dataSpecifier, other.satLines, other.bitLength, other.bytes);
    }

    /**
     * Set a group of a DXF entity.
     * This is the {@code double} variant that passes a value type appropriate for the DXF group code.<br>
     * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
     * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
     * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
     *
     * @param groupCode the group's groupCode
     * @param value current value, corresponding to the group code being read
     * @param readState the read state helper
     * @return handled = {@literal true} or not handled = {@literal false}
     */
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState)
    {
      return false;
    }

    /**
     * Set a group of a DXF entity.
     * This is the {@code short} variant that passes a value type appropriate for the DXF group code.<br>
     * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
     * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
     * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
     *
     * @param groupCode the group's groupCode
     * @param value current value, corresponding to the group code being read
     * @param readState the read state helper
     * @return handled = {@literal true} or not handled = {@literal false}
     */
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState)
    {
      if (groupCode == 70)
      {
        // Only a block whose data specifier is 16 accepts group 70, and only once: the first 70
        // creates the empty SAT line list, any further 70 is declined and falls back to the
        // entity.
        if (this.dataSpecifier != 16)
          return false;
        if (this.satLines == null)
        {
          this.satLines = new LinkedList<>();
          return true;
        }
      }
      return false;
    }

    /**
     * Set a group of a DXF entity.
     * This is the {@code int} variant that passes a value type appropriate for the DXF group code.<br>
     * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
     * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
     * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
     *
     * @param groupCode the group's groupCode
     * @param value current value, corresponding to the group code being read
     * @param readState the read state helper
     * @return handled = {@literal true} or not handled = {@literal false}
     */
    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState)
    {
      if (groupCode == 90)
      {
        // The first group 90 of a block sets the data specifier; any later 90 while the specifier
        // is non-zero is taken as the bit length. A specifier read as 0 leaves the field at 0, so
        // the next 90 would be taken as the specifier again.
        if (this.dataSpecifier == 0)
        {
          this.dataSpecifier = value;
        }
        else
        {
          this.bitLength = value;
          final int numBytes = (this.bitLength + 7) / 8;
          final int bytesToRead = numBytes + 1;

          // The second group 90 of a block is the bit length; the 310 data is read later by a
          // finish-read resolver, sized to the whole bytes plus one trailing byte. Example: 20
          // bits gives (20 + 7) / 8 = 3 data bytes, so 4 bytes are requested.
          readState.addFinishReadResolver(AcLoftedSurface.this, "BINARY_310", new AcFileObject.BinaryDataReader<InternalData>(this, bytesToRead, true)
          {
            @Override
            protected void setData(@NotNull InternalData safd, byte[] bytes)
            {
              safd.bytes = bytes;
            }
          });
        }
        return true;
      }
      return false;
    }

    /**
     * Set a group of a DXF entity.
     * This is the {@code long} variant that passes a value type appropriate for the DXF group code.<br>
     * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
     * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
     * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
     *
     * @param groupCode the group's groupCode
     * @param value current value, corresponding to the group code being read
     * @param readState the read state helper
     * @return handled = {@literal true} or not handled = {@literal false}
     */
    @Override
    public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState)
    {
      return false; // Dummy method
    }

    /**
     * Set a group of a DXF entity.
     * This is the {@link String} variant that passes a value type appropriate for the DXF group code.<br>
     * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
     * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
     * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
     *
     * @param groupCode the group's groupCode
     * @param value current value, corresponding to the group code being read
     * @param readState the read state helper
     * @return handled = {@literal true} or not handled = {@literal false}
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState)
    {
      if (groupCode == 1)
      {
        // SAT text without a preceding group 70 is still kept, after a warning, in a newly started
        // line list.
        if (this.satLines == null)
        {
          Debug.warn("Reading unexpected SAT lines for entity %0", InternalData.this);
          this.satLines = new LinkedList<>();
        }
        this.satLines.add(AcAcisBasedEntity.decode(value));
        return true;
      }
      return false;
    }

    /**
     * Set a group of a DXF entity.
     * This is the {@code byte[]} variant that passes a value type appropriate for the DXF group code.<br>
     * Possible empty results returned by {@link DxfGroupCodeInfo} might be filled with content by a subclass.
     * If this is the case, method {@link #isReadOnly} must return {@literal false} and method {@link DxfIOInterface#outputValue(ExtendedDxfWriter, DxfGroupCodeInfo)}
     * must deliver the value matching the returned type from {@link DxfGroupCodeInfo#getType()}.
     *
     * @param groupCode the group's groupCode
     * @param value current value, corresponding to the group code being read
     * @param readState the read state helper
     * @return handled = {@literal true} or not handled = {@literal false}
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState)
    {
      return false; // Dummy method
    }

    /**
     * Called after reading is finished.
     *
     * @param readState the read state helper
     * @return {@literal true} otherwise the reading aborts immediately
     */
    @Override
    public boolean finishRead(@NotNull DxfReadState readState)
    {
      return true;
    }

    /**
     * Prepare this entity's output part.
     * This will be done for all entities
     * before the actual writing. Therefore, you
     * have the chance to prepare ACIS files and get
     * their hash values, create new blocks to be exported, ...
     *
     * @param writePreparator the {@link WritePreparator} to use
     */
    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator)
    {
    }

    /**
     * Writes this entity, using the given writer.
     * The DXF entity start code (0) is already written.
     *
     * @param writer the {@link ExtendedDxfWriter} to write this entity to
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException
    {
      writer.writeInt32(90, this.dataSpecifier);
      // The group 70 marker precedes the SAT lines so that reading recreates the line list before
      // the group 1 values arrive.
      if (this.satLines != null)
      {
        writer.write(70, true);
        for (String s : this.satLines)
          writer.write(1, AcAcisBasedEntity.encode(s));
      }
      // Binary data is written only when both a positive bit length and a byte array exist;
      // otherwise only the specifier and any SAT lines are written.
      if (this.bitLength > 0 && this.bytes != null)
      {
        writer.writeInt32(90, this.bitLength);
        final int numBytes = (this.bitLength + 7) / 8;
        // When the stored bytes hold exactly the bits and no more, one trailing 0xCC byte is
        // appended before writing, so the written length matches the one the reader requests
        // (bytes plus one). Example: bit length 20 and 3 stored bytes gives 4 written bytes;
        // stored arrays of any other length are written as they are.
        if (numBytes == this.bytes.length)
        {
          final byte[] bytesWithEofByte = Arrays.copyOf(this.bytes, numBytes + 1);
          bytesWithEofByte[numBytes] = (byte)0xCC;
          writer.write(310, bytesWithEofByte);
        }
        else
        {
          writer.write(310, this.bytes);
        }
      }
    }

    /**
     * Creates a new copy.
     *
     * @return a newly created copy of this entity
     */
    @NotNull
    @Override
    public InternalData getCopy()
    {
      return new InternalData(this);
    }

    public int getDataSpecifier()
    {
      return this.dataSpecifier;
    }

    public void setDataSpecifier(int dataSpecifier)
    {
      this.dataSpecifier = dataSpecifier;
    }

    @Nullable
    public String getSatCode()
    {
      // Lines are joined with newline characters; null means no SAT part was read or set, which
      // differs from an empty list giving an empty string.
      return this.satLines != null ? Types.join("\n", this.satLines) : null;
    }

    @Nullable
    public AcisFile getAcisFile() throws AcisException
    {
      final String satCode = getSatCode();
      // Without SAT lines this returns null rather than parsing anything.
      return satCode != null ? AcisFile.createFromSAT(satCode) : null;
    }

    @NotNull
    public ByteIndexable getBinaryData()
    {
      // A block without bytes yields the empty view instead of null.
      return this.bytes != null ? ByteIndexable.viewArray(this.bytes) : ByteIndexable.EMPTY;
    }

    boolean isFinished()
    {
      // A block counts as finished once it has either binary data length or a SAT line list; the
      // entity then starts a new block on the next group 90.
      return this.bitLength > 0 || this.satLines != null;
    }
  }
}
