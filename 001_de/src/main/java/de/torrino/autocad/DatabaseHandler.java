/*
 * Abstract contract for building a document's database while a drawing is read. Subclasses supply
 * factories for sections, records, entities and vertices, and receive callbacks when handles,
 * reactors, binary values and flags are read. Several sections have both a plain and a standard
 * create method, each taking only the document. VISITOR is one static DocumentObjectHandler shared
 * by all subclasses; it adds an object to its document when a record begins and removes it when
 * the record ends.
 */
package de.torrino.autocad;

import de.torrino.ac.database.AbstractObjectHandler;
import de.torrino.ac.database.AbstractVertex;
import de.torrino.ac.database.AcDsDataSection;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.BlocksSection;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.DbColor;
import de.torrino.ac.database.DbGroup;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.DimAssoc;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.Mline;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.PlotSettings;
import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.database.PolylineBase;
import de.torrino.ac.database.PolylineTypeFlags;
import de.torrino.ac.database.Vertex2d;
import de.torrino.ac.database.Section;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.SortEntsTable;
import de.torrino.ac.database.SymbolTableRecord;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TableSet;
import de.torrino.ac.database.ThumbnailImage;
import de.torrino.ac.database.Vertex3d;
import de.torrino.ac.database.VertexType;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.database.Viewport;

import java.util.Collection;

import unnamed.DxfReader;
import unnamed.EnumFlags;
import unnamed.GroupValue;

/**
 * Hooks for creating and filling the database objects of a {@link Document}.
 */
public abstract class DatabaseHandler {
	/**
	 * A single DocumentObjectHandler instance shared by every user of this class.
	 */
	public static final AbstractObjectHandler VISITOR = new DocumentObjectHandler();

	// Styles

	protected abstract HeaderSection createHeaderSection(Document doc);

	/**
	 * This header overload also receives the drawing version and load context, whereas the
	 * single-argument form gets only the document.
	 */
	protected abstract HeaderSection createHeaderSection(Document doc, DrawingVersion type, LoadContext ctx);

	/**
	 * Receives one header variable as a name and a raw group value; the header to update is passed
	 * in rather than looked up.
	 */
	protected abstract void setHeaderVariable(HeaderSection style, String name, GroupValue value);

	// Sections

	protected abstract DxfClassTable createClassTable(Document doc);

	protected abstract DxfClassTable createStandardClassTable(Document doc);

	protected abstract void registerSection(Section section);

	protected abstract TableSet createTableSet(Document doc);

	protected abstract TableSet createStandardTableSet(Document doc);

	protected abstract BlocksSection createBlocksSection(Document doc);

	/**
	 * The boolean tells a standard blocks section from one that was read; initObjectsSection takes
	 * no such flag.
	 */
	protected abstract void initBlocksSection(BlocksSection blocksSection, boolean standard);

	protected abstract EntitiesSection createEntitiesSection(Document doc);

	protected abstract EntitiesSection createStandardEntitiesSection(Document doc);

	protected abstract ObjectsSection createObjectsSection(Document doc);

	protected abstract ObjectsSection createStandardObjectsSection(Document doc);

	protected abstract void initObjectsSection(ObjectsSection objects);

	protected abstract AcDsDataSection createAcDsDataSection(Document doc);

	protected abstract AcDsDataSection createStandardAcDsDataSection(Document doc);

	protected abstract ThumbnailImage createThumbnail(Document doc);

	/**
	 * Creates a section from its name string alone, unlike the typed section factories above.
	 */
	protected abstract Section createSection(Document doc, String name);

	// Content

	protected abstract void collectFinalizers(Section section, Collection<Runnable> scopeFinalizers);

	/**
	 * This is the only hook here that declares AppException, so reading a section body is the step
	 * allowed to fail with a localizable error.
	 */
	protected abstract void readSection(Section section, DxfReader reader) throws AppException;

	/**
	 * Gets both the handle object and the raw long read for it, and leaves the assignment to the
	 * subclass.
	 */
	protected abstract void assignHandle(Handle handle, long raw);

	/**
	 * Takes a single reactor handle per call, so a record with several reactors needs one call for
	 * each.
	 */
	protected abstract void addReactor(DbObject<?> record, Handle handle);

	/**
	 * Pairs with endRecord, so the two calls bracket the reading of one record. The shared
	 * visitor's versions add the object to its document on begin and remove it on end.
	 */
	protected abstract void beginRecord(DbObject<?> record);

	protected abstract void endRecord(DbObject<?> record);

	protected abstract void beginSymbolTableRecord(SymbolTableRecord<?> record);

	protected abstract Block createBlock(Document doc, String name);

	protected abstract AttributeDefinition createAttributeDefinition(Document doc);

	protected abstract ShapeSymbol createShapeSymbol(Document doc);

	protected abstract Attribute createAttribute(Document doc);

	protected abstract BlockTableRecord createBlockRecord(Document doc, String name);

	/**
	 * Resolves the block that belongs to a block table record; no document argument is passed.
	 */
	protected abstract Block getBlockOf(BlockTableRecord blockRef);

	protected abstract Layout createLayout(Document doc);

	protected abstract Mline createMline(Document doc);

	protected abstract DbGroup createGroup(Document doc);

	protected abstract TableEntity createTableEntity(Document doc);

	protected abstract DbColor createColor(Document doc);

	protected abstract DimAssoc createDimAssoc(Document doc);

	/**
	 * Sets the owner of a DimAssoc from a handle rather than from an object reference.
	 */
	protected abstract void assignDimAssocOwner(DimAssoc dimAssoc, Handle owner);

	protected abstract OleFrame createOleFrame(Document doc);

	protected abstract OleEmbed createOleEmbed(Document doc);

	/**
	 * Binary data arrives as the short group code together with the raw byte array for an OLE
	 * object.
	 */
	protected abstract void setBinaryValue(OleObject<?> dbObject, short code, byte[] value);

	protected abstract SortEntsTable createSortEntsTable(Document doc);

	protected abstract Material createMaterial(Document doc);

	protected abstract VisualStyle createVisualStyle(Document doc);

	protected abstract PlotSettings createPlotSettings(Document doc);

	protected abstract MultiLeader createMultiLeader(Document doc);

	protected abstract MLeaderStyle createMLeaderStyle(Document doc);

	/**
	 * Links a sort-entities table to the block table record it belongs to.
	 */
	protected abstract void attachSortEnts(SortEntsTable entity, BlockTableRecord blockRef);

	/**
	 * This is the only boolean hook; its result reports whether the viewport passes the subclass's
	 * check.
	 */
	protected abstract boolean validateViewport(Viewport viewport);

	protected abstract Vertex2d createPolylineVertex(Document doc);

	protected abstract Vertex3d createVertex3d(Document doc);

	protected abstract MeshVertex createMeshVertex(Document doc);

	protected abstract PolygonMeshVertex createPolygonMeshVertex(Document doc);

	protected abstract FaceRecord createFaceRecord(Document doc);

	/**
	 * Vertex type bits arrive as EnumFlags of VertexType, whereas polyline bits below use
	 * PolylineTypeFlags.
	 */
	protected abstract void applyVertexTypes(AbstractVertex<?, ?> vertex, EnumFlags<VertexType> types);

	protected abstract void applyPolylineFlags(PolylineBase<?, ?, ?> polyline, EnumFlags<PolylineTypeFlags> bits);
}
