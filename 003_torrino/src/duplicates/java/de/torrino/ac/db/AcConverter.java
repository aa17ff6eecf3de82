/*
 * Declares a visitor-style contract for turning drawing entities into another form, with one
 * convert overload per entity class plus one taking a whole Drawing. Each per-entity overload gets
 * a caller-chosen context object of type T, which the interface only passes along. The interface
 * also defines entity type constants built from EntityTypeEnum and gathers every one of them into
 * an unmodifiable set. Two default methods reroute calls: proxy entities go to the generic
 * AcEntity overload and lofted surfaces go to concert, so an implementer supplies those two
 * targets instead.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This interface defines the methods a converter visitor needs to implement to convert
 * entities to another type via visitors.
 * <p>
 * Besides the per-entity methods it provides
 * {@link #convert(de.torrino.ac.Drawing)}.
 * The argument object of the generic type is an additional
 * object the converter needs info from, e.g. the {@link java.awt.Graphics2D} used to paint
 * the result.
 * </p>
 *
 * @param <T> the type of the context data required for conversions.
 */
public interface AcConverter<T> {

  /**
   * Fields of an interface are implicitly public, static and final, so this value and the key
   * below are constants visible to any caller; the value is paired with the preference key that
   * follows.
   */
  static final int DEFAULT_CIRCLE_SEGMENTS = 108;

  static final String PREF_KEY_CIRCLE_SEGMENTS = "CONVERT_CIRCLE_SEGMENTS";

  /**
   * Helper class allowing the definition of type safe enum-like entity type statics.
   * The entity type string is stored in the {@link #type} field.
   * The constants should be implemented as final static fields, e.g.
   * <p>
   * {@code public final EntityTypeEnum ENTITY_TYPE_3DFACE = new EntityTypeEnum("3DFACE");}
   * </p>
   * The constructor is not public to prevent instantiations from outside this package.
   */
  public final static class EntityTypeEnum implements Comparable<EntityTypeEnum> {

    /**
     * The string handed to the constructor, returned unchanged by getType and toString; for some
     * constants it differs from the constant name, e.g. ENTITY_TYPE_TABLE yields "ACAD_TABLE".
     */
    private final String type;

    /**
     * Package-private, so only classes in this package can create instances; each call yields a
     * new instance distinct from every other under equals.
     */
    EntityTypeEnum(String type) {
      this.type = type;
    }

    public String getType() {
      return type;
    }

    @Override
    public String toString() {
      return type;
    }

    // All instances are unique, so identity is used for equality.
    @Override
    public boolean equals(Object other) {
      // Object's equals is inherited, so two instances built from the same string are still
      // unequal.
      return super.equals(other);
    }

    // All instances are unique, so the identity hash code is used.
    @Override
    public int hashCode() {
      return super.hashCode();
    }

    /**
     * Orders by the type string, e.g. "ARC" sorts before "LINE"; two distinct instances with equal
     * strings compare as 0 here while equals still reports them as different.
     */
    @Override
    public int compareTo(@NotNull EntityTypeEnum other) {
      return type.compareTo(other.type);
    }

  }

  /**
   * These constants have no explicit public modifier, but as interface fields they are public
   * anyway.
   */
  final static EntityTypeEnum ENTITY_TYPE_3DFACE = new EntityTypeEnum("3DFACE");
  final static EntityTypeEnum ENTITY_TYPE_ARC = new EntityTypeEnum("ARC");
  final static EntityTypeEnum ENTITY_TYPE_BLOCK = new EntityTypeEnum("BLOCK");
  final static EntityTypeEnum ENTITY_TYPE_CIRCLE = new EntityTypeEnum("CIRCLE");
  final static EntityTypeEnum ENTITY_TYPE_DIMENSION = new EntityTypeEnum("DIMENSION");
  final static EntityTypeEnum ENTITY_TYPE_INSERT = new EntityTypeEnum("INSERT");
  final static EntityTypeEnum ENTITY_TYPE_LINE = new EntityTypeEnum("LINE");
  final static EntityTypeEnum ENTITY_TYPE_POINT = new EntityTypeEnum("POINT");
  final static EntityTypeEnum ENTITY_TYPE_POLYLINE = new EntityTypeEnum("POLYLINE");
  final static EntityTypeEnum ENTITY_TYPE_SHAPE = new EntityTypeEnum("SHAPE");
  final static EntityTypeEnum ENTITY_TYPE_SOLID = new EntityTypeEnum("SOLID");
  final static EntityTypeEnum ENTITY_TYPE_TEXT = new EntityTypeEnum("TEXT");
  final static EntityTypeEnum ENTITY_TYPE_TRACE = new EntityTypeEnum("TRACE");

  final static EntityTypeEnum ENTITY_TYPE_ATTDEF = new EntityTypeEnum("ATTDEF");
  final static EntityTypeEnum ENTITY_TYPE_ATTRIB = new EntityTypeEnum("ATTRIB");

  final static EntityTypeEnum ENTITY_TYPE_LWPOLYLINE = new EntityTypeEnum("LWPOLYLINE");
  final static EntityTypeEnum ENTITY_TYPE_ELLIPSE = new EntityTypeEnum("ELLIPSE");
  final static EntityTypeEnum ENTITY_TYPE_SPLINE = new EntityTypeEnum("SPLINE");
  final static EntityTypeEnum ENTITY_TYPE_MTEXT = new EntityTypeEnum("MTEXT");
  final static EntityTypeEnum ENTITY_TYPE_HATCH = new EntityTypeEnum("HATCH");
  final static EntityTypeEnum ENTITY_TYPE_HELIX = new EntityTypeEnum("HELIX");
  final static EntityTypeEnum ENTITY_TYPE_LEADER = new EntityTypeEnum("LEADER");
  final static EntityTypeEnum ENTITY_TYPE_VIEWPORT = new EntityTypeEnum("VIEWPORT");

  final static EntityTypeEnum ENTITY_TYPE_REGION = new EntityTypeEnum("REGION");
  final static EntityTypeEnum ENTITY_TYPE_TOLERANCE = new EntityTypeEnum("TOLERANCE");
  /**
   * Constant name and stored string differ here: getType returns "MULTILEADER".
   */
  final static EntityTypeEnum ENTITY_TYPE_MLEADER = new EntityTypeEnum("MULTILEADER");
  final static EntityTypeEnum ENTITY_TYPE_MLINE = new EntityTypeEnum("MLINE");
  final static EntityTypeEnum ENTITY_TYPE_TABLE = new EntityTypeEnum("ACAD_TABLE");
  final static EntityTypeEnum ENTITY_TYPE_IMAGE = new EntityTypeEnum("IMAGE");
  final static EntityTypeEnum ENTITY_TYPE_WIPEOUT = new EntityTypeEnum("WIPEOUT");

  final static EntityTypeEnum ENTITY_TYPE_ACIDBLOCKREFERENCE = new EntityTypeEnum("ACIDBLOCKREFERENCE");

  @SuppressWarnings("unused")
  final static EntityTypeEnum ENTITY_TYPE_OLEFRAME = new EntityTypeEnum("OLEFRAME");
  final static EntityTypeEnum ENTITY_TYPE_OLE2FRAME = new EntityTypeEnum("OLE2FRAME");

  final static EntityTypeEnum ENTITY_TYPE_MESH = new EntityTypeEnum("MESH");
  final static EntityTypeEnum ENTITY_TYPE_RAY = new EntityTypeEnum("RAY");
  final static EntityTypeEnum ENTITY_TYPE_XLINE = new EntityTypeEnum("XLINE");

  @SuppressWarnings("unused")
  final static EntityTypeEnum ENTITY_TYPE_3DSOLID = new EntityTypeEnum("3DSOLID");
  @SuppressWarnings("unused")
  final static EntityTypeEnum ENTITY_TYPE_BODY = new EntityTypeEnum("BODY");
  final static EntityTypeEnum ENTITY_TYPE_EXTRUDEDSURFACE = new EntityTypeEnum("EXTRUDEDSURFACE");
  final static EntityTypeEnum ENTITY_TYPE_LOFTEDSURFACE = new EntityTypeEnum("LOFTEDSURFACE");
  @SuppressWarnings("unused")
  final static EntityTypeEnum ENTITY_TYPE_PLANESURFACE = new EntityTypeEnum("PLANESURFACE");
  final static EntityTypeEnum ENTITY_TYPE_REVOLVEDSURFACE = new EntityTypeEnum("REVOLVEDSURFACE");
  @SuppressWarnings("unused")
  final static EntityTypeEnum ENTITY_TYPE_SURFACE = new EntityTypeEnum("SURFACE");
  final static EntityTypeEnum ENTITY_TYPE_SWEPTSURFACE = new EntityTypeEnum("SWEPTSURFACE");

  /**
   * Holds all 44 constants declared above, including those marked unused; with identity equality a
   * lookup only matches these exact instances, not a new EntityTypeEnum carrying the same string,
   * and any attempt to add or remove throws UnsupportedOperationException.
   */
  public final static Set<EntityTypeEnum> SUPPORTED_ENTITY_TYPES = Collections.unmodifiableSet(new HashSet<EntityTypeEnum>(
    Types.asList(
      ENTITY_TYPE_3DFACE, ENTITY_TYPE_ACIDBLOCKREFERENCE, ENTITY_TYPE_ARC, ENTITY_TYPE_ATTDEF, ENTITY_TYPE_ATTRIB,
      ENTITY_TYPE_BLOCK, ENTITY_TYPE_CIRCLE, ENTITY_TYPE_DIMENSION, ENTITY_TYPE_ELLIPSE, ENTITY_TYPE_HATCH,
      ENTITY_TYPE_HELIX, ENTITY_TYPE_IMAGE, ENTITY_TYPE_INSERT, ENTITY_TYPE_LEADER, ENTITY_TYPE_LINE,
      ENTITY_TYPE_LWPOLYLINE, ENTITY_TYPE_MESH, ENTITY_TYPE_MLEADER, ENTITY_TYPE_MLINE, ENTITY_TYPE_MTEXT,
      ENTITY_TYPE_POINT, ENTITY_TYPE_POLYLINE, ENTITY_TYPE_OLEFRAME, ENTITY_TYPE_OLE2FRAME, ENTITY_TYPE_RAY,
      ENTITY_TYPE_REGION, ENTITY_TYPE_SHAPE, ENTITY_TYPE_SOLID, ENTITY_TYPE_SPLINE, ENTITY_TYPE_TABLE,
      ENTITY_TYPE_TEXT, ENTITY_TYPE_TOLERANCE, ENTITY_TYPE_TRACE, ENTITY_TYPE_VIEWPORT, ENTITY_TYPE_WIPEOUT,
      ENTITY_TYPE_XLINE, ENTITY_TYPE_3DSOLID, ENTITY_TYPE_BODY, ENTITY_TYPE_EXTRUDEDSURFACE, ENTITY_TYPE_LOFTEDSURFACE,
      ENTITY_TYPE_PLANESURFACE, ENTITY_TYPE_REVOLVEDSURFACE, ENTITY_TYPE_SURFACE, ENTITY_TYPE_SWEPTSURFACE
    )));

  /**
   * The whole-drawing entry point, the only overload without a context argument, so any context
   * object it needs must come from the implementation itself.
   */
  void convert(@NotNull Drawing drawing);

  /**
   * Java picks among these overloads by the static type of the argument at compile time, so a
   * caller holding an entity typed as AcEntity<?> reaches the generic overload even when the
   * object is an AcLine; AcConvertable.convert lets each entity call the overload matching its own
   * class.
   */
  void convert(@NotNull Ac3dFace object3dFace, T contextData);

  void convert(@NotNull AcArc objectAcArc, T contextData);

  void convert(@NotNull AcBlock objectAcBlock, T contextData);

  void convert(@NotNull AcCircle objectAcCircle, T contextData);

  /**
   * The wildcard accepts a dimension of any type argument, so every dimension subclass without its
   * own overload lands here.
   */
  void convert(@NotNull AcDimension<?> objectAcDimension, T contextData);

  void convert(@NotNull AcInsert objectAcInsert, T contextData);

  void convert(@NotNull AcLine objectAcLine, T contextData);

  void convert(@NotNull AcPoint objectAcPoint, T contextData);

  void convert(@NotNull AcPolyline2D objectAcPolyline2D, T contextData);

  void convert(@NotNull AcPolyline3D objectAcPolyline3D, T contextData);

  void convert(@NotNull AcPolyMesh objectAcPolyMesh, T contextData);

  void convert(@NotNull AcPolyFaceMesh objectAcPolyFaceMesh, T contextData);

  void convert(@NotNull AcShape objectAcShape, T contextData);

  void convert(@NotNull AcSolid objectAcSolid, T contextData);

  void convert(@NotNull AcText objectAcText, T contextData);

  void convert(@NotNull AcTrace objectAcTrace, T contextData);

  void convert(@NotNull AcAttributeDefinition objectAcAttributeDefinition, T contextData);

  void convert(@NotNull AcAttribute objectAcAttribute, T contextData);

  /**
   * Takes entity sets of any element type; unlike the default methods below it carries no routing,
   * so each implementer decides what a set converts to.
   */
  void convert(@NotNull AcEntitySet<?> objectAcEntitySet, T contextData);

  /**
   * Generic fallback for any AcEntity whose static type matches no more specific overload; the
   * proxy default below also ends here.
   */
  void convert(@NotNull AcEntity<?> abstractAcEntity, T contextData);

  default void convert(@NotNull AcProxyEntity objectAcProxyEntity, T contextData) {
    // The cast is needed: without it the call would resolve to this same AcProxyEntity overload
    // and recurse until the stack overflows.
    convert((AcEntity<?>)objectAcProxyEntity, contextData);
  }

  void convert(@NotNull AcLwPolyline objectAcLwPolyline, T contextData);

  void convert(@NotNull AcEllipse objectAcEllipse, T contextData);

  void convert(@NotNull AcSpline objectAcSpline, T contextData);

  void convert(@NotNull AcMText objectAcMText, T contextData);

  void convert(@NotNull AcHatch objectAcHatch, T contextData);

  void convert(@NotNull AcHelix objectAcHelix, T contextData);

  void convert(@NotNull AcLeader objectAcLeader, T contextData);

  void convert(@NotNull AcViewport objectAcViewport, T contextData);

  void convert(@NotNull AcRegion objectAcRegion, T contextData);

  void convert(@NotNull AcTolerance objectAcTolerance, T contextData);

  void convert(@NotNull AcMLine objectAcMLine, T contextData);

  void convert(@NotNull AcTable objectAcTable, T contextData);

  void convert(@NotNull AcImage objectAcImage, T contextData);

  void convert(@NotNull AcWipeout objectAcWipeout, T contextData);

  void convert(@NotNull AcIdBlockReference acIdBlockReference, T contextData);

  void convert(@NotNull AcOleFrame acOleFrame, T contextData);

  void convert(@NotNull AcOle2Frame acOle2Frame, T contextData);

  void convert(@NotNull AcMesh acMesh, T contextData);

  void convert(@NotNull AcMLeader acMLeader, T contextData);

  void convert(@NotNull AcRay acRay, T contextData);

  void convert(@NotNull AcXLine acXLine, T contextData);

  void convert(@NotNull Ac3dSolid ac3dSolidSolid, T contextData);

  void convert(@NotNull AcBody acBody, T contextData);

  void convert(@NotNull AcExtrudedSurface acExtrudedSurface, T contextData);

  /**
   * Receives every lofted surface passed to convert through the default method below, so
   * implementers put lofted surface handling in this method.
   */
  void concert(@NotNull AcLoftedSurface acLoftedSurface, T contextData);

  /**
   * Forwards unchanged, with the same context object, so a converter that leaves this default in
   * place sees each lofted surface only once, in concert.
   */
  default void convert(@NotNull AcLoftedSurface acLoftedSurface, T contextData) {
    concert(acLoftedSurface, contextData);
  }

  void convert(@NotNull AcPlaneSurface acPlaneSurface, T contextData);

  void convert(@NotNull AcRevolvedSurface acRevolvedSurface, T contextData);

  void convert(@NotNull AcSurface acSurface, T contextData);

  /**
   * Last of the per-entity overloads; the swept surface type also has a matching constant in
   * SUPPORTED_ENTITY_TYPES.
   */
  void convert(@NotNull AcSweptSurface acSweptSurface, T contextData);
}
