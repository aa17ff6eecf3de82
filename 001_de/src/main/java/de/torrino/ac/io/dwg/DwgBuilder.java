/*
 * Declares the hooks a DWG reader needs from the target database. Factory methods supply an
 * instance of each database object kind, and callbacks take state the reader decodes, such as
 * handle offsets, document properties, reactors, sort tables, flag sets and raw OLE data. The
 * class holds no state and implements nothing, so a subclass decides where objects live and how
 * each callback's data is kept. finish is the one hook that takes no argument and returns nothing.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AbstractVertex;
import de.torrino.ac.database.AcDsDataSection;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.DbGroup;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.database.Mline;
import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.database.PolylineBase;
import de.torrino.ac.database.PolylineTypeFlags;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.Vertex3d;
import de.torrino.ac.database.VertexType;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.database.Vertex2d;

import unnamed.EnumFlags;

public abstract class DwgBuilder {
    protected abstract BlockTableRecord createBlockRecord(String name);

    /**
     * Unlike the create methods, this takes an existing record and returns the Block that belongs
     * to it.
     */
    protected abstract Block getBlockOf(BlockTableRecord block);

    protected abstract AttributeDefinition createAttributeDefinition();

    protected abstract Attribute createAttribute();

    protected abstract ShapeSymbol createShapeSymbol();

    protected abstract Layout createLayout();

    protected abstract Mline createMline();

    protected abstract DbGroup createGroup();

    protected abstract TableEntity createTableEntity();

    protected abstract DbColor createColor();

    protected abstract DimAssoc createDimAssoc();

    /**
     * The owner arrives as a Handle rather than as an object, so mapping it to an owner is left to
     * the subclass.
     */
    protected abstract void assignDimAssocOwner(DimAssoc object, Handle handle);

    protected abstract OleFrame createOleFrame();

    protected abstract OleEmbed createOleEmbed();

    /**
     * The short count is passed separately from the array, so nothing here ties it to
     * bytes.length.
     */
    protected abstract void setObjectData(OleObject<?> object, short count, byte[] bytes);

    /**
     * The wildcards let one method serve every PolylineBase subtype, and the flags arrive as an
     * EnumFlags set rather than as raw bits.
     */
    protected abstract void applyPolylineFlags(PolylineBase<?, ?, ?> polyline, EnumFlags<PolylineTypeFlags> flags);

    protected abstract void applyVertexTypes(AbstractVertex<?, ?> vertex, EnumFlags<VertexType> flags);

    protected abstract Vertex2d createVertex2d();

    protected abstract Vertex3d createVertex3d();

    protected abstract MeshVertex createMeshVertex();

    protected abstract PolygonMeshVertex createPolygonMeshVertex();

    protected abstract FaceRecord createFaceRecord();

    protected abstract SortEntsTable createSortEntsTable();

    protected abstract Material createMaterial();

    protected abstract VisualStyle createVisualStyle();

    protected abstract PlotSettings createPlotSettings();

    protected abstract MultiLeader createMultiLeader();

    protected abstract MLeaderStyle createMLeaderStyle();

    protected abstract void attachSortEnts(SortEntsTable groupTable, BlockTableRecord handle);

    /**
     * Takes a handle and a long offset as a pair; how they are indexed is up to the subclass.
     */
    protected abstract void registerHandle(Handle handle, long offset);

    protected abstract void setDocumentProperty(String name, Object value);

    protected abstract void addReactor(DbObject<?> thisObject, Handle owner);

    protected abstract AcDsDataSection getAcDsDataSection();

    /**
     * The only hook that returns a boolean, giving the subclass a yes/no answer for each Viewport.
     */
    protected abstract boolean validateViewport(Viewport viewport);

    protected abstract void finish();
}
