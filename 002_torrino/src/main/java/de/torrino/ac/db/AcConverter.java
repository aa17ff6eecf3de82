package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The interface for things that are able to convert
 * the entities of a dwg file into something else.
 * <p>
 * Entity types which are not contained in the
 * {@link #SUPPORTED_ENTITY_TYPES} set are not supported.
 *
 * @param <T> the converted data type
 */
@SuppressWarnings("unused")
public interface AcConverter<T> {

    /**
     * The {@link EntityTypeEnum} class implements the enum design pattern for
     * entity types. New instances can only be created inside this package
     * due to the package-private constructor.
     */
    final class EntityTypeEnum implements Comparable<EntityTypeEnum> {
        /**
         * Type name held by this constant, such as "LINE" or "MULTILEADER"; it is also the sort
         * key used by compareTo.
         */
        private final String type;

        /**
         * The constructor is package-private, so only this package can add entity types, and each
         * type is meant to exist as exactly one shared constant.
         */
        EntityTypeEnum(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns the bare type name, so printing a constant gives the same text as getType().
         */
        @Override
        public String toString() {
            return type;
        }

        /**
         * Equality is identity only, which is sound because each type exists once as a constant
         * below; two separately built instances with the same name are never equal.
         */
        @Override
        @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
        public boolean equals(Object o) {
            return o == this;
        }

        /**
         * Identity hash code, matching the identity-based equals so that hash sets of these
         * constants behave correctly.
         */
        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Orders by type name and therefore can return 0 for two instances that equals() treats as
         * different; sorted sets would merge such instances, though the constants themselves all
         * have distinct names.
         */
        @Override
        public int compareTo(@NotNull EntityTypeEnum ete) {
            return this.type.compareTo(ete.type);
        }
    }


    /**
     * Default number of segments used when a circle is approximated by straight pieces; 108
     * segments span 360 / 108 = 3.33 degrees each.
     */
    public static final int DEFAULT_CIRCLE_SEGMENTS = 108;
    /**
     * Preference key under which a different segment count can be stored in place of
     * DEFAULT_CIRCLE_SEGMENTS.
     */
    public static final String PREF_KEY_CIRCLE_SEGMENTS = "CONVERT_CIRCLE_SEGMENTS";

    /**
     * Each constant's string is the entity type name; most equal their constant suffix, but
     * MLEADER uses "MULTILEADER" and TABLE uses "ACAD_TABLE".
     */
    public static final EntityTypeEnum ENTITY_TYPE_3DFACE = new EntityTypeEnum("3DFACE");
    public static final EntityTypeEnum ENTITY_TYPE_ARC = new EntityTypeEnum("ARC");
    public static final EntityTypeEnum ENTITY_TYPE_BLOCK = new EntityTypeEnum("BLOCK");
    public static final EntityTypeEnum ENTITY_TYPE_CIRCLE = new EntityTypeEnum("CIRCLE");
    public static final EntityTypeEnum ENTITY_TYPE_DIMENSION = new EntityTypeEnum("DIMENSION");
    public static final EntityTypeEnum ENTITY_TYPE_INSERT = new EntityTypeEnum("INSERT");
    public static final EntityTypeEnum ENTITY_TYPE_LINE = new EntityTypeEnum("LINE");
    public static final EntityTypeEnum ENTITY_TYPE_POINT = new EntityTypeEnum("POINT");
    public static final EntityTypeEnum ENTITY_TYPE_POLYLINE = new EntityTypeEnum("POLYLINE");
    public static final EntityTypeEnum ENTITY_TYPE_SHAPE = new EntityTypeEnum("SHAPE");
    public static final EntityTypeEnum ENTITY_TYPE_SOLID = new EntityTypeEnum("SOLID");
    public static final EntityTypeEnum ENTITY_TYPE_TEXT = new EntityTypeEnum("TEXT");
    public static final EntityTypeEnum ENTITY_TYPE_TRACE = new EntityTypeEnum("TRACE");
    public static final EntityTypeEnum ENTITY_TYPE_ATTDEF = new EntityTypeEnum("ATTDEF");
    public static final EntityTypeEnum ENTITY_TYPE_ATTRIB = new EntityTypeEnum("ATTRIB");
    public static final EntityTypeEnum ENTITY_TYPE_LWPOLYLINE = new EntityTypeEnum("LWPOLYLINE");
    public static final EntityTypeEnum ENTITY_TYPE_ELLIPSE = new EntityTypeEnum("ELLIPSE");
    public static final EntityTypeEnum ENTITY_TYPE_SPLINE = new EntityTypeEnum("SPLINE");
    public static final EntityTypeEnum ENTITY_TYPE_MTEXT = new EntityTypeEnum("MTEXT");
    public static final EntityTypeEnum ENTITY_TYPE_HATCH = new EntityTypeEnum("HATCH");
    public static final EntityTypeEnum ENTITY_TYPE_HELIX = new EntityTypeEnum("HELIX");
    public static final EntityTypeEnum ENTITY_TYPE_LEADER = new EntityTypeEnum("LEADER");
    public static final EntityTypeEnum ENTITY_TYPE_LIGHT = new EntityTypeEnum("LIGHT");
    public static final EntityTypeEnum ENTITY_TYPE_VIEWPORT = new EntityTypeEnum("VIEWPORT");
    public static final EntityTypeEnum ENTITY_TYPE_REGION = new EntityTypeEnum("REGION");
    public static final EntityTypeEnum ENTITY_TYPE_TOLERANCE = new EntityTypeEnum("TOLERANCE");
    /**
     * The type string "MULTILEADER" differs from the constant name, so look types up by the string
     * and not by the constant name.
     */
    public static final EntityTypeEnum ENTITY_TYPE_MLEADER = new EntityTypeEnum("MULTILEADER");
    public static final EntityTypeEnum ENTITY_TYPE_MLINE = new EntityTypeEnum("MLINE");
    /**
     * The type string "ACAD_TABLE" differs from the constant name ENTITY_TYPE_TABLE.
     */
    public static final EntityTypeEnum ENTITY_TYPE_TABLE = new EntityTypeEnum("ACAD_TABLE");
    public static final EntityTypeEnum ENTITY_TYPE_IMAGE = new EntityTypeEnum("IMAGE");
    public static final EntityTypeEnum ENTITY_TYPE_WIPEOUT = new EntityTypeEnum("WIPEOUT");
    public static final EntityTypeEnum ENTITY_TYPE_ACIDBLOCKREFERENCE = new EntityTypeEnum("ACIDBLOCKREFERENCE");
    public static final EntityTypeEnum ENTITY_TYPE_OLEFRAME = new EntityTypeEnum("OLEFRAME");
    public static final EntityTypeEnum ENTITY_TYPE_OLE2FRAME = new EntityTypeEnum("OLE2FRAME");
    public static final EntityTypeEnum ENTITY_TYPE_MESH = new EntityTypeEnum("MESH");
    public static final EntityTypeEnum ENTITY_TYPE_RAY = new EntityTypeEnum("RAY");
    public static final EntityTypeEnum ENTITY_TYPE_XLINE = new EntityTypeEnum("XLINE");
    public static final EntityTypeEnum ENTITY_TYPE_3DSOLID = new EntityTypeEnum("3DSOLID");
    public static final EntityTypeEnum ENTITY_TYPE_BODY = new EntityTypeEnum("BODY");
    public static final EntityTypeEnum ENTITY_TYPE_EXTRUDEDSURFACE = new EntityTypeEnum("EXTRUDEDSURFACE");
    public static final EntityTypeEnum ENTITY_TYPE_LOFTEDSURFACE = new EntityTypeEnum("LOFTEDSURFACE");
    public static final EntityTypeEnum ENTITY_TYPE_PLANESURFACE = new EntityTypeEnum("PLANESURFACE");
    public static final EntityTypeEnum ENTITY_TYPE_REVOLVEDSURFACE = new EntityTypeEnum("REVOLVEDSURFACE");
    public static final EntityTypeEnum ENTITY_TYPE_SURFACE = new EntityTypeEnum("SURFACE");
    public static final EntityTypeEnum ENTITY_TYPE_SWEPTSURFACE = new EntityTypeEnum("SWEPTSURFACE");
    public static final EntityTypeEnum ENTITY_TYPE_SECTIONOBJECT = new EntityTypeEnum("SECTIONOBJECT");

    /**
     * This set contains all AC entity types that are supported by this converter.
     */
    public static final Set<EntityTypeEnum> SUPPORTED_ENTITY_TYPES = Collections.unmodifiableSet(new HashSet<>(Types.asList(
            ENTITY_TYPE_3DFACE,
            ENTITY_TYPE_ACIDBLOCKREFERENCE,
            ENTITY_TYPE_ARC,
            ENTITY_TYPE_ATTDEF,
            ENTITY_TYPE_ATTRIB,
            ENTITY_TYPE_BLOCK,
            ENTITY_TYPE_CIRCLE,
            ENTITY_TYPE_DIMENSION,
            ENTITY_TYPE_ELLIPSE,
            ENTITY_TYPE_HATCH,
            ENTITY_TYPE_HELIX,
            ENTITY_TYPE_IMAGE,
            ENTITY_TYPE_INSERT,
            ENTITY_TYPE_LEADER,
            ENTITY_TYPE_LIGHT,
            ENTITY_TYPE_LINE,
            ENTITY_TYPE_LWPOLYLINE,
            ENTITY_TYPE_MESH,
            ENTITY_TYPE_MLEADER,
            ENTITY_TYPE_MLINE,
            ENTITY_TYPE_MTEXT,
            ENTITY_TYPE_POINT,
            ENTITY_TYPE_POLYLINE,
            ENTITY_TYPE_OLEFRAME,
            ENTITY_TYPE_OLE2FRAME,
            ENTITY_TYPE_RAY,
            ENTITY_TYPE_REGION,
            ENTITY_TYPE_SHAPE,
            ENTITY_TYPE_SOLID,
            ENTITY_TYPE_SPLINE,
            ENTITY_TYPE_TABLE,
            ENTITY_TYPE_TEXT,
            ENTITY_TYPE_TOLERANCE,
            ENTITY_TYPE_TRACE,
            ENTITY_TYPE_VIEWPORT,
            ENTITY_TYPE_WIPEOUT,
            ENTITY_TYPE_XLINE,
            ENTITY_TYPE_3DSOLID,
            ENTITY_TYPE_BODY,
            ENTITY_TYPE_EXTRUDEDSURFACE,
            ENTITY_TYPE_LOFTEDSURFACE,
            ENTITY_TYPE_PLANESURFACE,
            ENTITY_TYPE_REVOLVEDSURFACE,
            ENTITY_TYPE_SURFACE,
            ENTITY_TYPE_SWEPTSURFACE
    )));

    /**
     * The set of entity types having images attached to them.
     */
    Set<EntityTypeEnum> IMAGE_ENTITY_TYPES = Collections.unmodifiableSet(new HashSet<>(Types.asList(
            ENTITY_TYPE_IMAGE,
            ENTITY_TYPE_WIPEOUT,
            ENTITY_TYPE_OLEFRAME,
            ENTITY_TYPE_OLE2FRAME
    )));


    /**
     * Converts a drawing into a T.
     *
     * @param drawing the drawing
     */
    void convert(@NotNull Drawing drawing);

    /**
     * Converts a Ac3dFace into a T.
     *
     * @param ac3dFace the 3d face
     * @param to       the T
     */
    void convert(@NotNull Ac3dFace ac3dFace, T to);

    /**
     * Converts an AcArc into a T.
     *
     * @param arc the arc
     * @param to  the T
     */
    void convert(@NotNull AcArc arc, T to);

    /**
     * Converts an AcBlock into a T.
     *
     * @param block the block
     * @param to    the T
     */
    void convert(@NotNull AcBlock block, T to);

    /**
     * Converts an AcCircle into a T.
     *
     * @param circle the circle
     * @param to     the T
     */
    void convert(@NotNull AcCircle circle, T to);

    /**
     * Converts an AcDimension into a T.
     *
     * @param dimension  the dimension
     * @param to         the T
     */
    void convert(@NotNull AcDimension<?> dimension, T to);

    /**
     * Converts an AcInsert into a T.
     *
     * @param insert the insert
     * @param to     the T
     */
    void convert(@NotNull AcInsert insert, T to);

    /**
     * Converts an AcLine into a T.
     *
     * @param line the line
     * @param to   the T
     */
    void convert(@NotNull AcLine line, T to);

    /**
     * Converts an AcPoint into a T.
     *
     * @param point the point
     * @param to    the T
     */
    void convert(@NotNull AcPoint point, T to);

    /**
     * Converts an AcPolyline2D into a T.
     *
     * @param polyline2D the polyline 2d
     * @param to         the T
     */
    void convert(@NotNull AcPolyline2D polyline2D, T to);

    /**
     * Converts an AcPolyline3D into a T.
     *
     * @param polyline3D the polyline 3d
     * @param to         the T
     */
    void convert(@NotNull AcPolyline3D polyline3D, T to);

    /**
     * Converts an AcPolyMesh into a T.
     *
     * @param polyMesh the poly mesh
     * @param to       the T
     */
    void convert(@NotNull AcPolyMesh polyMesh, T to);

    /**
     * Converts an AcPolyFaceMesh into a T.
     *
     * @param polyFaceMesh the poly face mesh
     * @param to           the T
     */
    void convert(@NotNull AcPolyFaceMesh polyFaceMesh, T to);

    /**
     * Converts an AcShape into a T.
     *
     * @param shape the shape
     * @param to    the T
     */
    void convert(@NotNull AcShape shape, T to);

    /**
     * Converts an AcSolid into a T.
     *
     * @param solid the solid
     * @param to    the T
     */
    void convert(@NotNull AcSolid solid, T to);

    /**
     * Converts an AcText into a T.
     *
     * @param text the text
     * @param to   the T
     */
    void convert(@NotNull AcText text, T to);

    /**
     * Converts an AcTrace into a T.
     *
     * @param trace the trace
     * @param to    the T
     */
    void convert(@NotNull AcTrace trace, T to);

    /**
     * Converts an AcAttributeDefinition into a T.
     *
     * @param attributeDefinition the attribute definition
     * @param to                  the T
     */
    void convert(@NotNull AcAttributeDefinition attributeDefinition, T to);

    /**
     * Converts an AcAttribute into a T.
     *
     * @param attribute the attribute
     * @param to        the T
     */
    void convert(@NotNull AcAttribute attribute, T to);

    /**
     * Converts an AcEntitySet into a T.
     *
     * @param entitySet the entity set
     * @param to        the T
     */
    void convert(@NotNull AcEntitySet<?> entitySet, T to);

    /**
     * Converts an AcEntity into a T.
     *
     * @param entity the entity that cannot be matched by a more specialized method
     * @param to     the T
     */
    void convert(@NotNull AcEntity<?> entity, T to);

    /**
     * Converts an AcProxyEntity into a T.
     *
     * @param entity the proxy entity
     * @param to     the T
     */
    default void convert(@NotNull AcProxyEntity entity, T to) {
        // By default a proxy entity is handled through the generic AcEntity overload; the cast
        // selects that overload instead of calling this method again, which would recurse
        // endlessly.
        convert((AcEntity<?>) entity, to);
    }


    /**
     * Converts an AcLwPolyline into a T.
     *
     * @param lwPolyline the lw polyline
     * @param to         the T
     */
    void convert(@NotNull AcLwPolyline lwPolyline, T to);

    /**
     * Converts an AcEllipse into a T.
     *
     * @param ellipse the ellipse
     * @param to      the T
     */
    void convert(@NotNull AcEllipse ellipse, T to);

    /**
     * Converts an AcSpline into a T.
     *
     * @param spline the spline
     * @param to     the T
     */
    void convert(@NotNull AcSpline spline, T to);

    /**
     * Converts an AcMText into a T.
     *
     * @param mText the m text
     * @param to    the T
     */
    void convert(@NotNull AcMText mText, T to);

    /**
     * Converts an AcHatch into a T.
     *
     * @param hatch the hatch
     * @param to    the T
     */
    void convert(@NotNull AcHatch hatch, T to);

    /**
     * Converts an AcHelix into a T.
     *
     * @param helix the helix
     * @param to    the T
     */
    void convert(@NotNull AcHelix helix, T to);

    /**
     * Converts an AcLeader into a T.
     *
     * @param leader the leader
     * @param to     the T
     */
    void convert(@NotNull AcLeader leader, T to);

    /**
     * Converts an AcLight into a T.
     *
     * @param light the light
     * @param to    the T
     */
    void convert(@NotNull AcLight light, T to);

    /**
     * Converts an AcViewport into a T.
     *
     * @param viewport the viewport
     * @param to       the T
     */
    void convert(@NotNull AcViewport viewport, T to);

    /**
     * Converts an AcRegion into a T.
     *
     * @param region the region
     * @param to     the T
     */
    void convert(@NotNull AcRegion region, T to);

    /**
     * Converts an AcTolerance into a T.
     *
     * @param tolerance the tolerance
     * @param to        the T
     */
    void convert(@NotNull AcTolerance tolerance, T to);

    /**
     * Converts an AcMLine into a T.
     *
     * @param mLine the m line
     * @param to    the T
     */
    void convert(@NotNull AcMLine mLine, T to);

    /**
     * Converts an AcTable into a T.
     *
     * @param table the table
     * @param to    the T
     */
    void convert(@NotNull AcTable table, T to);

    /**
     * Converts an AcImage into a T.
     *
     * @param image the image
     * @param to    the T
     */
    void convert(@NotNull AcImage image, T to);

    /**
     * Converts an AcWipeout into a T.
     *
     * @param wipeout the wipeout
     * @param to      the T
     */
    void convert(@NotNull AcWipeout wipeout, T to);

    /**
     * Converts an AcIdBlockReference into a T.
     *
     * @param idBlockReference the id block reference
     * @param to               the T
     */
    void convert(@NotNull AcIdBlockReference idBlockReference, T to);

    /**
     * Converts an AcOleFrame into a T.
     *
     * @param oleFrame the ole frame
     * @param to       the T
     */
    void convert(@NotNull AcOleFrame oleFrame, T to);

    /**
     * Converts an AcOle2Frame into a T.
     *
     * @param ole2Frame the ole 2frame entity
     * @param to        the T
     */
    void convert(@NotNull AcOle2Frame ole2Frame, T to);

    /**
     * Converts an AcMesh into a T.
     *
     * @param mesh the mesh
     * @param to   the T
     */
    void convert(@NotNull AcMesh mesh, T to);

    /**
     * Converts an AcMLeader into a T.
     *
     * @param mLeader the m leader
     * @param to      the T
     */
    void convert(@NotNull AcMLeader mLeader, T to);

    /**
     * Converts an AcRay into a T.
     *
     * @param ray the ray
     * @param to  the T
     */
    void convert(@NotNull AcRay ray, T to);

    /**
     * Converts an AcXLine into a T.
     *
     * @param xLine the x line
     * @param to    the T
     */
    void convert(@NotNull AcXLine xLine, T to);

    /**
     * Converts an Ac3dSolid into a T.
     *
     * @param ac3dSolid the 3d solid
     * @param to        the T
     */
    void convert(@NotNull Ac3dSolid ac3dSolid, T to);

    /**
     * Converts an AcBody into a T.
     *
     * @param body the body
     * @param to   the T
     */
    void convert(@NotNull AcBody body, T to);

    /**
     * Converts an AcExtrudedSurface into a T.
     *
     * @param extrudedSurface the extruded surface
     * @param to              the T
     */
    void convert(@NotNull AcExtrudedSurface extrudedSurface, T to);

    /**
     * Converts an AcLoftedSurface into a T.
     *
     * @param loftedSurface the lofted surface
     * @param to            the T
     */
    void convert(@NotNull AcLoftedSurface loftedSurface, T to);

    /**
     * Converts an AcPlaneSurface into a T.
     *
     * @param planeSurface the plane surface
     * @param to           the T
     */
    void convert(@NotNull AcPlaneSurface planeSurface, T to);

    /**
     * Converts an AcRevolvedSurface into a T.
     *
     * @param revolvedSurface the revolved surface
     * @param to              the T
     */
    void convert(@NotNull AcRevolvedSurface revolvedSurface, T to);

    /**
     * Converts an AcSurface into a T.
     *
     * @param surface the surface
     * @param to      the T
     */
    void convert(@NotNull AcSurface surface, T to);

    /**
     * Converts an AcSweptSurface into a T.
     *
     * @param sweptSurface the swept surface
     * @param to           the T
     */
    void convert(@NotNull AcSweptSurface sweptSurface, T to);

    /**
     * Converts an AcSectionObject into a T.
     *
     * @param object the section object
     * @param to     the T
     */
    default void convert(@NotNull AcSectionObject object, T to) {
        // By default a section object falls back to the generic AcEntity overload; the explicit
        // cast is what keeps the call from recursing into this method.
        convert((AcEntity<?>) object, to);
    }
}
