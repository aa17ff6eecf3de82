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
    protected abstract BlockTableRecord lookupTable(String name);

    protected abstract Block lookupEntry(BlockTableRecord block);

    protected abstract AttributeDefinition getHeaderSection();

    protected abstract Attribute getBlockTable();

    protected abstract ShapeSymbol getStyleTable();

    protected abstract Layout getLineTypeTable();

    protected abstract Mline getDimensionStyles();

    protected abstract DbGroup getEntityFactory();

    protected abstract TableEntity getClassTable();

    protected abstract DbColor getDrawingSettings();

    protected abstract DimAssoc getRootObject();

    protected abstract void assignHandle(DimAssoc object, Handle handle);

    protected abstract OleFrame getViewportTable();

    protected abstract OleEmbed getUcsTable();

    protected abstract void setObjectData(OleObject<?> object, short count, byte[] bytes);

    protected abstract void addRecords(PolylineBase<?, ?, ?> polyline, EnumFlags<PolylineTypeFlags> flags);

    protected abstract void addEntries(AbstractVertex<?, ?> vertex, EnumFlags<VertexType> flags);

    protected abstract Vertex2d getBlockControl();

    protected abstract Vertex3d getLayoutTable();

    protected abstract MeshVertex getTextStyleTable();

    protected abstract PolygonMeshVertex getRegAppTable();

    protected abstract FaceRecord getPlotStyles();

    protected abstract SortEntsTable getGroupTable();

    protected abstract Material getDictionary();

    protected abstract VisualStyle getMaterialTable();

    protected abstract PlotSettings getSectionTable();

    protected abstract MultiLeader getImageDefinitions();

    protected abstract MLeaderStyle getPlotSettings();

    protected abstract void attachGroup(SortEntsTable groupTable, BlockTableRecord handle);

    protected abstract void registerHandle(Handle handle, long offset);

    protected abstract void setHeaderVar(String name, Object value);

    protected abstract void linkOwner(DbObject<?> thisObject, Handle owner);

    protected abstract AcDsDataSection getSummaryInfo();

    protected abstract boolean acceptObject(Viewport viewport);

    protected abstract void finish();
}
