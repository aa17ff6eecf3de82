package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Copyable;
import de.torrino.i18n.I18n;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/**
 * A base class for polylines.
 *
 */
public abstract class AcPolyline<T extends AcPolyline<T, V, PT>, V extends AcVertex<V, PT>, PT extends Copyable<PT>>
  extends AcEntity<T>
  implements AcEntityCollector
{
  /**
   * The entity type.
   */
  public final static String ENTITY_TYPE = "POLYLINE";

  static final String I18N_ERR_UNEXPECTED_ENTITY = "err!UnexpectedEntity4Polyline";

  private static final String I18N_PREFIX = "AcPolyline#";
  private static final String I18N_TF_PREFIX = I18N_PREFIX + "TypeFlags#";
  static final String I18N_TAG_TYPEFLAG_CLOSED = I18N_TF_PREFIX + "Closed";
  static final String I18N_TAG_TYPEFLAG_WITH_FIT = I18N_TF_PREFIX + "WithFit";
  static final String I18N_TAG_TYPEFLAG_SPLINE = I18N_TF_PREFIX + "Spline";
  static final String I18N_TAG_TYPEFLAG_3D = I18N_TF_PREFIX + "3D";
  static final String I18N_TAG_TYPEFLAG_MESH = I18N_TF_PREFIX + "Mesh";
  static final String I18N_TAG_TYPEFLAG_MESH_CLOSED = I18N_TF_PREFIX + "MeshClosed";
  static final String I18N_TAG_TYPEFLAG_POLY_FACE = I18N_TF_PREFIX + "PolyFace";
  static final String I18N_TAG_TYPEFLAG_CONT = I18N_TF_PREFIX + "Continuous";

  /**
   * Property name fired when the type flags change.
   */
  public static final String PROPERTY_TYPE_FLAGS = "AC.POLYLINE.typeFlags";


  /**
   * The polyline type flags.
   */
  @NotNull
  private EnumBitMask<TypeFlags> typeFlags;

  /**
   * The vertices of this polyline.
   */
  @NotNull
  protected final AcEntityCollection<V> vertices;

  /**
   * The <i>SEQEND</i> entity.
   */
  private AcSeqEnd seqEnd;

  /**
   * Creates a new instance with the given owner drawing and type flags.
   *
   * @param drawing the owner drawing.
   * @param typeFlags the type flags.
   * @param vertexEntityFactory the vertex entity factory.
   */
  protected AcPolyline(@NotNull Drawing drawing,
                       @NotNull EnumBitMask<TypeFlags> typeFlags,
                       @NotNull EntityFactory vertexEntityFactory)
  {
    super(drawing);
    // "SEQEND" is passed to the collection as the type that terminates the vertex list.
    this.vertices = new AcEntityCollection<>(drawing, "SEQEND", vertexEntityFactory);
    this.typeFlags = typeFlags;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cc)
  {
    super.deepCopyFrom(source, cc);
    @SuppressWarnings("unchecked") AcPolyline<?, V, ?> sourcePolyline = (AcPolyline<?, V, ?>) source;
    // Existing vertices are dropped first, so the copy holds exactly the source's vertices instead
    // of having them appended to its own.
    this.vertices.clear();
    deepCloneEntities(this.vertices, sourcePolyline.vertices, cc);
    // The callback also assigns seqEnd, so the field receives the clone whether getDeepCloneOf
    // hands it back through the return value or through the callback.
    this.seqEnd = getDeepCloneOf(sourcePolyline.seqEnd, cc, CloneContext.CloneCreation.SeparateCreate,
                                 e -> this.seqEnd = e);
    // The flag mask is shared with the source, not copied.
    this.typeFlags = sourcePolyline.typeFlags;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void collectReferences(@NotNull HandleCollector collector)
  {
    super.collectReferences(collector);
    collector.addObjects(vertices);
    collector.add(seqEnd);
  }

  /***
   * Ensures that this polyline has enough memory to store the given count of vertices.
   *
   * This call is optional, it will save some array resizing if a large count of vertices is expected.
   * @param capacity the number of vertices the polyline should be able to contain without resizing.
   */
  public void setVertexCapacity(int capacity)
  {
    // Calling this is only a sizing hint and does not change the vertex count.
    vertices.ensureCapacity(capacity);
  }

  /**
   * Sets the type flags.
   *
   * @param typeFlags the new type flags.
   */
  protected void setTypeFlags(@NotNull EnumBitMask<TypeFlags> typeFlags)
  {
    // Equal masks are ignored, so listeners only hear about real changes.
    if (!typeFlags.equals(this.typeFlags))
    {
      final EnumBitMask<TypeFlags> oldTypeFlags = this.typeFlags;
      this.typeFlags = typeFlags;
      firePropertyChange(PROPERTY_TYPE_FLAGS, oldTypeFlags, typeFlags);
    }
  }

  /**
   * Gets the type flags.
   *
   * @return the type flags.
   */
  @NotNull
  public EnumBitMask<TypeFlags> getTypeFlags()
  {
    return typeFlags;
  }

  /**
   * Adds a vertex to this polyline, at the end of the vertex list.
   *
   * @param vertex the vertex to add.
   */
  public void addVertex(@NotNull V vertex)
  {
    vertices.addEntity(vertex);
  }

  /**
   * Gets a read only view on the vertices.
   *
   * @return the vertices of this polyline.
   */
  @NotNull
  public AcEntitySet<V> getVertices()
  {
    return vertices;
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public AcEntityCollector getEntityCollector()
  {
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public String getEntityType()
  {
    return ENTITY_TYPE;
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum()
  {
    return AcConverter.ENTITY_TYPE_POLYLINE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @NotNull
  public EntityFactory getEntityFactory()
  {
    return vertices.getEntityFactory();
  }

  /**
   * Tries to cast the given entity to a vertex.
   *
   * @param entity the entity.
   * @return a vertex or null
   */
  @Nullable
  protected abstract V asVertex(@NotNull AcEntity<?> entity);

  ////////////////////////////////////////////////////////////////////////////
  // AcEntityCollector implementation
  //

  /**
   * Inserts the given entity.
   * Vertices are appended to the internal list, the SEQEND gets stored in the internal holding variable.
   *
   * @return {@literal true} if the entity was added,
   *         {@literal false} if the terminator SEQEND was found.
   */
  @Override
  public boolean addEntity(@NotNull AcEntity<?> entity)
  {
    // A terminator ends the vertex sequence. Returning false tells the caller to stop feeding
    // entities to this polyline.
    if (entity.isTerm())
    {
      // the polyline is finished
      seqEnd = entity.as(AcSeqEnd.class);
      // If the terminator is not an AcSeqEnd, seqEnd stays null, and getSeqEnd() creates a fresh
      // one when it is needed.
      if (seqEnd != null)
        seqEnd.setOwner(this);
      return false;
    }
    else
    {
      // Anything other than a terminator or a vertex aborts reading with an exception instead of
      // being skipped.
      final V v = asVertex(entity);
      if (v == null)
      {
        // only vertices may appear before the terminating SEQEND
        throw new AcRuntimeException("err!VertexAfterPolyline", entity.getEntityType(), entity.getStartLine());
      }
      // Vertices are kept in the order they arrive.
      vertices.addEntity(v);
      return true;
    }
  }

  @Override
  public Collection<AcEntity<?>> getSubEntities()
  {
    // The extra slot is for the SEQEND, which always comes after all vertices.
    final List<AcEntity<?>> all = new ArrayList<>(vertices.size() + 1);
    all.addAll(vertices.getEntities());
    // When no SEQEND has been read or created, the list holds only the vertices.
    if (seqEnd != null)
      all.add(seqEnd);
    return all;
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  protected String getSubEntityTerminatorType()
  {
    return "SEQEND";
  }

  @Override
  protected void onActivation()
  {
    super.onActivation();

    this.vertices.attach();
    // getSeqEnd() creates a SEQEND if none exists, so activation never meets a null terminator.
    getSeqEnd().activate();
    // Polyline listeners only hear about vertex changes in a live drawing. The same condition
    // guards removal in onDeactivation, which keeps adding and removing balanced.
    if (isLiveDrawing())
    {
      final PropertyChangeListener propertyChangePropagator = getPropertyChangePropagator();
      // Each vertex forwards its property changes to the polyline's propagator, so listeners on
      // the polyline see vertex edits too.
      for (AcVertex v : this.vertices)
      {
        v.getPropertyChangeSupport().addPropertyChangeListener(propertyChangePropagator);
      }
    }
  }

  @Override
  protected void onDeactivation()
  {
    // Deactivation undoes activation in reverse order: listeners first, then vertices and SEQEND,
    // and the superclass last.
    if (isLiveDrawing())
    {
      final PropertyChangeListener propertyChangePropagator = getPropertyChangePropagator();
      for (AcVertex v : this.vertices)
      {
        v.getPropertyChangeSupport().removePropertyChangeListener(propertyChangePropagator);
      }
    }
    this.vertices.detach();
    getSeqEnd().deactivate();

    super.onDeactivation();
  }

  @NotNull
  AcSeqEnd getSeqEnd()
  {
    // The SEQEND is created lazily. It is activated at once when the polyline is already active,
    // so its state matches its owner's.
    if (seqEnd == null)
    {
      this.seqEnd = new AcSeqEnd(getDrawing());
      if (isActive())
        seqEnd.activate();
    }
    return seqEnd;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
  {
    switch (groupCode)
    {
      // The base point is only checked, never stored. A non-zero value gives a warning, and
      // returning true still marks the group as handled.
      case 10:  // polyline base X
      case 20:  // polyline base Y
      case 30:  // polyline base Z
        if (value != 0)
        {
          Debug.warn("POLYLINE with non-zero base: " + this);
        }
        return true;

      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
  {
    switch (groupCode)
    {
      // A zero "entities follow" flag only gives a warning. Vertices are still read until the
      // SEQEND.
      case 66:  // 66 = Entities follow flag
        if (value == 0)
        {
          Debug.warn("POLYLINE with unset VERTEXes follow flag: %0", this);
        }
        return true;

      case 70:  // 70 = Polyline flag (bit-coded)
        // This assigns the field directly instead of calling setTypeFlags, so reading group 70
        // never fires a PROPERTY_TYPE_FLAGS change.
        this.typeFlags = TypeFlags.fromInternal(value);
        return true;

      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  /**
   * Gets a set of possible type flags for this polyline.
   * @return a set of possible type flags for this polyline.
   */
  @NotNull
  public abstract EnumBitMask<TypeFlags> getPossibleTypeFlags();


  /**
   * {@inheritDoc}
   */
  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> propertyConsumer)
  {
    super.collectProperties(propertyConsumer);
    // The editable set comes from getPossibleTypeFlags(), while all TypeFlags values are offered
    // for display. The number 70 is the DXF group code of the flags.
    final PropertyInfo typeFlagsPropInfo = ObjectPropertyInfo.get(
        "infPOLYtype",
        typeFlags,
        new EnumBitMaskPropertyInfoProvider<>(TypeFlags.values(), this.typeFlags, getPossibleTypeFlags()),
        70
    );
    propertyConsumer.accept(typeFlagsPropInfo);
  }

  /**
   * Writes the vertices to the given DXF writer.
   *
   * @param dxfWriter the DXF writer.
   * @throws AcException if an error occurs during writing.
   */
  protected void writeVertices(@NotNull ExtendedDxfWriter dxfWriter)
      throws AcException
  {
    vertices.write(dxfWriter);
  }

  /**
   * Writes the SEQEND to the given DXF writer.
   *
   * @param dxfWriter the DXF writer.
   * @throws AcException if an error occurs during writing.
   */
  protected void writeSeqEnd(@NotNull ExtendedDxfWriter dxfWriter)
      throws AcException
  {
    // A SEQEND is always written, even when none was read, because getSeqEnd() creates one on
    // demand.
    getSeqEnd().write(dxfWriter);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version)
  {
    return false;
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity()
  {
    return MissingSeverity.Substantial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
  {
    // Polylines add ComplexShape to the basic DWG flags because their vertices describe a shape.
    return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.ComplexShape);
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
  {
    // This is the same addition as for DWG, applied to the basic DXF flags.
    return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.ComplexShape);
  }

  /**
   * Bit flags for the type of the polyline.
   * This enum can be used as flag. <br/>
   * Bit values:
   * <ul>
   * <li>1 = This is a closed polyline (or a polygon mesh closed in the M direction)</li>
   * <li>2 = Curve-fit vertices have been added</li>
   * <li>4 = Spline-fit vertices have been added</li>
   * <li>8 = This is a 3D polyline</li>
   * <li>16 = This is a 3D polygon mesh</li>
   * <li>32 = The polygon mesh is closed in the N direction</li>
   * <li>64 = The polyline is a polyface mesh</li>
   * <li>128 = The linetype pattern is generated continuously around the vertices of this polyline</li>
   * </ul>
   */
  public enum TypeFlags implements BitFlag, SimpleI18nTagProvider
  {
    /**
     * The polyline is closed.
     */
    Closed(0, I18N_TAG_TYPEFLAG_CLOSED),
    /**
     * Curve-fit vertices have been added.
     */
    WithFit(1, I18N_TAG_TYPEFLAG_WITH_FIT),
    /**
     * Spline-fit vertices have been added.
     */
    Spline(2, I18N_TAG_TYPEFLAG_SPLINE),
    /**
     * The polyline is 3-dimensional.
     */
    ThreeDimensional(3, I18N_TAG_TYPEFLAG_3D),
    /**
     * The polyline is a 3-dimensional polygon mesh.
     */
    Mesh(4, I18N_TAG_TYPEFLAG_MESH),
    /**
     * The polygon mesh is closed in the N direction.
     */
    MeshClosed(5, I18N_TAG_TYPEFLAG_MESH_CLOSED),
    /**
     * The polyline is a polyface mesh.
     */
    PolyFace(6, I18N_TAG_TYPEFLAG_POLY_FACE),
    /**
     * The line types pattern is generated continuously around the vertices of the polyline.
     */
    ContinuousLineType(7, I18N_TAG_TYPEFLAG_CONT);


    @NotNull
    private final BitFlag flag;

    @NotNull
    private final String i18nTag;

    /**
     * Bit map for no type flags.
     */
    public final static EnumBitMask<TypeFlags> NONE = EnumBitMask.NONE16.cast(TypeFlags.class);

    /**
     * Bit map for all three dimensional polylines.
     */
    public final static EnumBitMask<TypeFlags> THREE_DIMENSIONAL = EnumBitMask.get16(ThreeDimensional);

    /**
     * Bit map for all polygon meshes.
     */
    public final static EnumBitMask<TypeFlags> MESH = EnumBitMask.get16(Mesh);

    /**
     * Bit map for all polyface meshes.
     */
    public final static EnumBitMask<TypeFlags> POLYFACE = EnumBitMask.get16(PolyFace);

    /**
     * Bit map for all two dimensional polylines.
     */
    public final static EnumBitMask<TypeFlags> ANY_2D = EnumBitMask.get16(WithFit, Spline, Closed, ContinuousLineType);

    /**
     * Bit map for all three dimensional polylines.
     */
    public final static EnumBitMask<TypeFlags> ANY_3D = EnumBitMask.get16(ThreeDimensional, Spline, Closed,
                                                                           ContinuousLineType);


    /**
     * Bit map for all polygon meshes.
     */
    public final static EnumBitMask<TypeFlags> ANY_POLY_MESH = EnumBitMask.get16(Mesh, MeshClosed, Closed, Spline);

    /**
     * Bit map for all polyface meshes.
     */
    public final static EnumBitMask<TypeFlags> ANY_POLY_FACE_MESH = POLYFACE;

    /**
     * Bit map for all flags.
     */
    private final static EnumBitMask<TypeFlags> ALL = EnumBitMask.get16(TypeFlags.values());

    /**
     * The first argument is a bit index, not a bit value: Closed uses index 0 (value 1), and
     * ContinuousLineType uses index 7 (value 128).
     */
    private TypeFlags(int bit, @NotNull String i18nTag)
    {
      this.flag = SimpleBitFlag.get(bit);
      this.i18nTag = i18nTag;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public String getI18nTag()
    {
      return this.i18nTag;
    }

    /**
     * Gets the localized description of the bit.
     *
     * @return the localized description of the bit.
     */
    @NotNull
    public String getLocalizedDescription()
    {
      return I18n.getString(i18nTag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSetIn(@NotNull BitMask bitMask)
    {
      return flag.isSetIn(bitMask);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public BitMask setIn(@NotNull BitMask bitMask)
    {
      return flag.setIn(bitMask);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public BitMask clearIn(@NotNull BitMask bitMask)
    {
      return flag.clearIn(bitMask);
    }

    /**
     * Creates a set of flags from an internal int value.
     *
     * @param typeFlags the type flags from the DXF file
     * @return the typeFlags in a convenient bit mask
     */
    @NotNull
    public static EnumBitMask<TypeFlags> fromInternal(int typeFlags)
    {
      // Each set bit maps to the flag with that index. For example, 9 (bits 0 and 3) gives Closed
      // plus ThreeDimensional, and 0 gives an empty mask.
      return EnumBitMask.get16(typeFlags, TypeFlags.class);
    }
  }
}
