/*
 * Declares one shared EntityType constant per supported entity kind, an unmodifiable set of them,
 * and a visitor contract. Since EntityType equality is by identity, code must use these very
 * constants. A new EntityType with the same name would neither equal them nor be found in
 * ALL_TYPES. An implementer receives visit(Document) and one typed visit per entity class, each
 * with a caller-supplied extra value of type T.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.CollectionUtil;

public interface EntityTypes<T>
{
    /**
     * Interface fields are implicitly public, static and final, so each constant is created once
     * when the interface initialises. The type strings need not match the constant names, as TABLE
     * and BLOCK_REFERENCE show.
     */
    EntityType
        FACE3D      = new EntityType( "3DFACE" ),
        ARC         = new EntityType( "ARC" ),
        BLOCK       = new EntityType( "BLOCK" ),
        CIRCLE      = new EntityType( "CIRCLE" ),
        DIMENSION   = new EntityType( "DIMENSION" ),
        INSERT      = new EntityType( "INSERT" ),
        LINE        = new EntityType( "LINE" ),
        POINT       = new EntityType( "POINT" ),
        POLYLINE    = new EntityType( "POLYLINE" ),
        SHAPE       = new EntityType( "SHAPE" ),
        SOLID       = new EntityType( "SOLID" ),
        TEXT        = new EntityType( "TEXT" ),
        TRACE       = new EntityType( "TRACE" ),
        ATTDEF      = new EntityType( "ATTDEF" ),
        ATTRIB      = new EntityType( "ATTRIB" ),

        LWPOLYLINE  = new EntityType( "LWPOLYLINE" ),
        ELLIPSE     = new EntityType( "ELLIPSE" ),
        SPLINE      = new EntityType( "SPLINE" ),
        MTEXT       = new EntityType( "MTEXT" ),
        HATCH       = new EntityType( "HATCH" ),
        LEADER      = new EntityType( "LEADER" ),
        VIEWPORT    = new EntityType( "VIEWPORT" ),
        REGION      = new EntityType( "REGION" ),
        TOLERANCE   = new EntityType( "TOLERANCE" ),
        MULTILEADER = new EntityType( "MULTILEADER" ),
        MLINE       = new EntityType( "MLINE" ),
        TABLE       = new EntityType( "ACAD_TABLE" ),
        IMAGE       = new EntityType( "IMAGE" ),
        WIPEOUT     = new EntityType( "WIPEOUT" ),
        BLOCK_REFERENCE = new EntityType( "ACIDBLOCKREFERENCE" ),
        OLEFRAME    = new EntityType( "OLEFRAME" ),
        OLE2FRAME   = new EntityType( "OLE2FRAME" ),
        MESH        = new EntityType( "MESH" ),
        RAY         = new EntityType( "RAY" ),
        XLINE       = new EntityType( "XLINE" )
    ;

    /**
     * Lists all 35 constants. Because the set is unmodifiable, any add or remove throws
     * UnsupportedOperationException, and its lookups rely on the identity hash of each constant.
     */
    Set<EntityType> ALL_TYPES = Collections.unmodifiableSet( new HashSet<>( CollectionUtil.asList( new EntityType[] {
        FACE3D, BLOCK_REFERENCE,
        ARC, ATTDEF, ATTRIB, BLOCK,
        CIRCLE, DIMENSION,
        ELLIPSE,
        HATCH,
        IMAGE, INSERT,
        LEADER, LINE, LWPOLYLINE,
        MESH, MULTILEADER, MLINE, MTEXT,
        POINT, POLYLINE,
        OLEFRAME, OLE2FRAME,
        RAY, REGION,
        SHAPE, SOLID, SPLINE,
        TABLE, TEXT, TOLERANCE, TRACE,
        VIEWPORT,
        WIPEOUT,
        XLINE
    } ) ) );

    /**
     * This is the only visit that takes no extra value.
     */
    void visit( Document document );
    /**
     * Overloads are chosen at compile time from the argument's static type, so the caller must
     * hold the concrete class to reach its specific visit.
     */
    void visit( Face3d polyface, T extra );
    void visit( Arc solid, T extra );
    void visit( Block block, T extra );
    void visit( CircleEntity arc, T extra );
    void visit( Dimension<?> dimension, T extra );
    void visit( MultiInsert multiInsert, T extra );
    void visit( Line xLine, T extra );
    void visit( PointEntity pointEntity, T extra );
    /**
     * Polyline2d, Polyline3d, PolygonMesh and PolyFaceMesh each have their own visit, although the
     * constants above list only one POLYLINE type.
     */
    void visit( Polyline2d attribute, T extra );
    void visit( Polyline3d mText, T extra );
    void visit( PolygonMesh polygonMesh, T extra );
    void visit( PolyFaceMesh polyFaceMesh, T extra );
    void visit( ShapeSymbol shapeSymbol, T extra );
    void visit( SolidEntity solidEntity, T extra );
    void visit( Text textEntity, T extra );
    void visit( Trace pointCloud, T extra );
    void visit( AttributeDefinition attributeDefinition, T extra );
    void visit( Attribute face, T extra );
    /**
     * A caller whose argument is statically typed as AcadEntity lands here rather than in a
     * specific overload.
     */
    void visit( AcadEntity<?> entity, T extra );
    void visit( LwPolyline lwPolyline, T extra );
    void visit( Ellipse leader, T extra );
    void visit( Spline spline, T extra );
    void visit( MTextEntity mTextEntity, T extra );
    void visit( Hatch shapeEntity, T extra );
    void visit( Leader multiLeader, T extra );
    void visit( Viewport viewport, T extra );
    void visit( Region body, T extra );
    void visit( ToleranceEntity link, T extra );
    void visit( Mline multiLeaderGroup, T extra );
    void visit( TableEntity tableEntity, T extra );
    void visit( RasterImage rasterImage, T extra );
    void visit( ImageWipeout imageWipeout, T extra );
    void visit( IdBlockReference idBlockReference, T extra );
    void visit( OleFrame oleFrame, T extra );
    void visit( OleEmbed oleEmbed, T extra );
    void visit( SubDMesh subDMesh, T extra );
    void visit( MultiLeader table, T extra );
    void visit( Ray detailView, T extra );
    void visit( XLine proxyEntity, T extra );
}
