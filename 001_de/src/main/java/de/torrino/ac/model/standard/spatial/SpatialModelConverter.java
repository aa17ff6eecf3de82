/*
 * Converts a parsed drawing into a tree of render nodes. visit(Document) walks the model-space
 * entities and then the paper-space entities. It dispatches each entity through the visit
 * overloads to a convert method, which builds a Node with nodeFactory, registers it in nodeIndex
 * through recordNode and hands it to the current Sink. Blocks, inserts, arrays, dimensions,
 * leaders and table cells recurse by letting the block accept this converter with a GroupSink that
 * collects children into a NodeGroup. Once the entities are done, layouts, viewport configurations
 * and named views are wrapped with cameras from createCamera and stored as NamedSpatialItem
 * collections. The getters read these collections, so they reflect the last document visited.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;
import de.torrino.autocad.DrawingReference;
import de.torrino.autocad.ImportOption;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.ModelerGeometry;
import de.torrino.ac.database.CircleEntity;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.AttributeBase;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.Binding;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlockContent;
import de.torrino.ac.database.BlockTableRecord;
import de.torrino.ac.database.Region;
import de.torrino.ac.database.ScaledLinetype;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.Ray;
import de.torrino.ac.database.Dimension;
import de.torrino.ac.database.DisplayState;
import de.torrino.ac.database.Drawable;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.EntityGroup;
import de.torrino.ac.database.HeaderSection;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.EntityType;
import de.torrino.ac.database.EntityTypes;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.database.FaceSet;
import de.torrino.ac.database.Glyph;
import de.torrino.ac.database.IdBlockReference;
import de.torrino.ac.database.ImageBase;
import de.torrino.ac.database.WipeoutVariables;
import de.torrino.ac.database.ImageWipeout;
import de.torrino.ac.database.IndexedVertex;
import de.torrino.ac.database.RasterVariables;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Ellipse;
import de.torrino.ac.database.DimStyleContext;
import de.torrino.ac.database.LeaderData;
import de.torrino.ac.database.RichProtoline;
import de.torrino.ac.database.ToleranceEntity;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.Polyline3d;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.database.MultiInsert;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.Mline;
import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.PathBuilder;
import de.torrino.ac.database.PathCommand;
import de.torrino.ac.database.PlotOption;
import de.torrino.ac.database.Trace;
import de.torrino.ac.database.PointEntity;
import de.torrino.ac.database.PointGroup;
import de.torrino.ac.database.PointShape;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.Face3d;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.PolylineFlags;
import de.torrino.ac.database.Protoline;
import de.torrino.ac.database.XLine;
import de.torrino.ac.database.RasterImage;
import de.torrino.ac.database.RasterImageDef;
import de.torrino.ac.database.ResultPair;
import de.torrino.ac.database.Segment;
import de.torrino.ac.database.SelectionSet;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.SimpleEntity;
import de.torrino.ac.database.Arc;
import de.torrino.ac.database.SolidEntity;
import de.torrino.ac.database.Spline;
import de.torrino.ac.database.SubDMesh;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.Text;
import de.torrino.ac.database.TextRecord;
import de.torrino.ac.database.TextRun;
import de.torrino.ac.database.LinetypeSource;
import de.torrino.ac.database.VertexGrid;
import de.torrino.ac.database.ViewFlag;
import de.torrino.ac.database.ViewTableRecord;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.ViewportTableRecord;
import de.torrino.ac.database.SubDMeshEdge;
import de.torrino.ac.database.Line;
import de.torrino.ac.fonts.FontSource;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.measure.Measure;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.Angle;
import unnamed.AwtPoint2D;
import unnamed.BlockScope;
import unnamed.BoundingBox;
import unnamed.BoundingBoxImpl;
import unnamed.Clip;
import unnamed.ClipUtils;
import unnamed.Color2;
import unnamed.Coords2D;
import unnamed.Coords3D;
import unnamed.EntityFilter;
import unnamed.EntityResolver;
import unnamed.EnumFlags;
import unnamed.HomogeneousPoint3D;
import unnamed.ModelEvent;
import unnamed.NodeBuffer;
import unnamed.NodeKey;
import unnamed.NodeKeyMap;
import unnamed.Options;
import unnamed.Path2D;
import unnamed.Point2;
import unnamed.Point32;
import unnamed.ProxyReader;
import unnamed.RenderOptions;
import unnamed.SatException;
import unnamed.Settings;
import unnamed.TableName;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Triangle;
import unnamed.Triangulation;
import unnamed.Vec3;
import unnamed.Vector3;

/**
 * Converts a drawing to the spatial model.
 */
public class SpatialModelConverter extends EntityFilter
{
	/**
	 * The final switches below are read from Settings once, in the static initializer, so changing
	 * a setting after the class has loaded does not change them.
	 */
	private static final boolean showTextBackground;
	private static final boolean debugTextSize;
	/**
	 * Null means no override, and isFillMode then asks the document header; a non-null value is
	 * returned by every isFillMode call, whatever the header says.
	 */
	protected static Boolean fillModeOverride;
	private static final boolean showHatchBorders;
	private static final boolean showHatchSeeds;
	private static final boolean debugLayouts;
	private static final boolean showSplineControlPoly;
	private static final boolean obeyExtent;
	/**
	 * Filter that convertBlockInstance wraps around a block instance when the instance names no
	 * viewport.
	 */
	public static final NodeKeyMap<NodeKey, Node> DEFAULT_SOURCE;
	/**
	 * Filter that convertEntityNode wraps around the nodes of invisible entities.
	 */
	public static final NodeKeyMap<NodeKey, Node> NON_PLOTTABLE_SOURCE;
	/**
	 * Cache of converted block definitions keyed by block name, filled by convertBlockRef; later
	 * references to the same name hand the cached node to the sink again. visit(Document) does not
	 * clear it, and converters made by createCopy start with their own empty map.
	 */
	protected final Map<String, Node> blockNodes = new HashMap<>(89);
	/**
	 * Root group of the model-space entities, or null when the document has none; visit(Document)
	 * replaces it with the result of applyStyle or applyStyleWith.
	 */
	protected NodeGroup modelSpace;
	private static final Map<String, BlockEntry> blockEntries;
	/**
	 * Set by prepareHatch from the header's point display settings; convertHatch draws hatchShape
	 * only while this is false.
	 */
	private boolean noHatchBorder;
	private Shape hatchShape;
	protected NodeFactory nodeFactory = new DefaultNodeFactory();
	/**
	 * Receives the node-to-entity registrations from recordNode and from the layout and view code;
	 * createCopy hands the same index to nested converters, so xref content lands in one index.
	 */
	protected EntityResolver<Node> nodeIndex;
	protected final RenderOptions options = new RenderOptions();
	/**
	 * When set, convertDrawing takes an xref's model space from this factory instead of running a
	 * fresh converter over the xref drawing.
	 */
	protected NodeSpecFactory drawingSource;
	protected FontSource fontProvider = null;
	/**
	 * True only inside the try block of visit(Document) that converts paper space and builds
	 * layouts; convertViewport returns at once while it is false.
	 */
	private boolean paperSpaceActive = false;
	private NodeGroup paperSpace;
	/**
	 * First active viewport seen during the paper-space pass; it is not drawn itself and is used
	 * to build "Layout1" when the document has no layouts.
	 */
	private Viewport pendingViewport;
	/**
	 * View node built from pendingViewport; getActiveLayoutNode prefers it over the plain
	 * paper-space group.
	 */
	private Node paperLayoutNode;
	/**
	 * Layouts grouped by tab order; TreeMap iteration gives getLayoutsInOrder ascending tab order.
	 */
	private final Map<Short, Collection<NamedSpatialItem>> layoutsByOrder = new TreeMap<>();
	/**
	 * Case-insensitive keys: "*Active" and "*ACTIVE" map to one entry, and a later put replaces
	 * the earlier item.
	 */
	private final Map<String, NamedSpatialItem> viewportConfigurations = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, NamedSpatialItem> namedViews = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, NamedSpatialItem> paperLayouts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private NamedSpatialItem defaultLayout;
	/**
	 * Computed per document in visit(Document) and passed to the entity getters of the document
	 * and of blocks to pick which entities are converted.
	 */
	private boolean headerFlagsMatch;
	/**
	 * False while the paper-space entities are converted and true once the layout phase starts;
	 * convertViewport skips viewports with a negative id while it is false.
	 */
	private boolean paperSpaceReady;

	static
	{
		I18n.addResourceBundle("de.torrino.ac.model.standard.spatial.ModelStandardSpatialResourceBundle");
		showTextBackground = Settings.getBoolean("show.text.bg", true);
		debugTextSize = Settings.getBoolean("text.size.debug", false);
		// The key is first checked as a string, so an absent key leaves fillModeOverride null
		// instead of forcing false.
		if (Settings.getString("fillmode.override", (String) null) != null)
			fillModeOverride = Settings.getBoolean("fillmode.override", false);
		else
			fillModeOverride = null;
		showHatchBorders = Settings.getBoolean("spatial.showHatchBorders", false);
		showHatchSeeds = Settings.getBoolean("spatial.showHatchSeeds", false);
		debugLayouts = Settings.getBoolean("debug.layouts", false);
		showSplineControlPoly = Settings.getBoolean("spline.showControlPoly", false);
		obeyExtent = Settings.getBoolean("obey.extent", false);
		DEFAULT_SOURCE = new PaperSpaceFilter();
		NON_PLOTTABLE_SOURCE = new InvisibleEntityFilter();
		blockEntries = new HashMap<>(89);
	}

	public SpatialModelConverter()
	{
		this(false);
	}

	/**
	 * The perspective flag and the current line-style and line-weight options are passed to the
	 * NodeBuffer as plain booleans, so options set later through setOptions do not change this
	 * buffer.
	 */
	public SpatialModelConverter(final boolean perspective)
	{
		this.nodeIndex = new NodeBuffer<>(perspective, this.options.isUsingLinestyles(), this.options.isUsingLineWeight());
	}

	public SpatialModelConverter(final Options options)
	{
		this(options, false);
	}

	/**
	 * setOptions runs before the buffer is created, so the buffer is built with the line-style and
	 * line-weight settings of the given options.
	 */
	public SpatialModelConverter(final Options options, final boolean perspective)
	{
		this.setOptions(options);
		this.nodeIndex = new NodeBuffer<>(perspective, this.options.isUsingLinestyles(), this.options.isUsingLineWeight());
	}

	public void setOptions(final Options options)
	{
		// Copies the values into the converter's own final RenderOptions, so later changes to the
		// caller's object do not reach this converter.
		this.options.copyFrom(options);
	}

	public Options getOptions()
	{
		return this.options;
	}

	public void setDrawingSource(final NodeSpecFactory drawingSource)
	{
		this.drawingSource = drawingSource;
	}

	public EntityResolver<Node> getNodeIndex()
	{
		return this.nodeIndex;
	}

	public void setNodeIndex(final EntityResolver<Node> nodeIndex)
	{
		this.nodeIndex = nodeIndex;
	}

	/**
	 * Decides, from the header's point display style and size, whether point entities get a shape
	 * (hatchShape) or only a single vertex; without a header no shape is used.
	 */
	protected void prepareHatch(final Document document)
	{
		HeaderSection da = document.getHeader();
		if (da != null)
		{
			final de.torrino.ac.database.PointDisplayStyle style = da.getPointDisplayMode();
			final double seedSize = da.getPointDisplaySize();
			// A Dot style, or any non-Empty style with a size of zero or less, yields no shape. An
			// Empty style with size 0 takes the else branch, and toShape(0) is stored with
			// noHatchBorder false.
			if (style.getShape() == PointShape.Dot ||
					(style.getShape() != PointShape.Empty && seedSize <= 0))
			{
				this.noHatchBorder = true;
			}
			else
			{
				this.hatchShape = style.toShape(seedSize);
				this.noHatchBorder = false;
			}
		}
		else
		{
			this.noHatchBorder = true;
		}
	}

	public void convertShape(final ShapeSymbol shapeSymbol, final Sink sink)
	{
		// Like every convert method here, this one first asks accepts and stops without output
		// when it reports true.
		if (accepts(shapeSymbol, sink)) return;
		Shape shape = shapeSymbol.getShape();
		if (shape != null)
		{
			Node node = this.nodeFactory.newShapeElement(shape, false);
			// The symbol's own placement is applied first; convertEntityNode with transformed true
			// then adds thickness along Z and the entity transform.
			node.applyTransform(shapeSymbol.computeTransform());
			recordNode(node, shapeSymbol);
			sink.accept(convertEntityNode(node, shapeSymbol, true));
		}
		else
		{
			Debug.warn("Unknown shape symbol for shape %0!", shapeSymbol);
		}
	}

	/**
	 * Draws a 3D face as its outline, leaving out edges that are hidden by the low four flag bits.
	 */
	public void convertPolyface(final Face3d polyface, final Sink sink)
	{
		if (accepts(polyface, sink)) return;

		final List<Point2> vs_model = polyface.getPoints(true);
		// A set bit i hides the edge that leaves vertex i. For example, mask 0b0010 on four points
		// gives the runs [p0,p1] and [p2,p3,p0], so the edge p1-p2 is missing.
		final int mask = polyface.getFlags() & 0xf;
		final HeaderSection bs = polyface.getDocument().getHeader();
		// When the header's isSplineFrame is set, or no bit is set, the else branch draws the full
		// closed outline and ignores the mask.
		boolean invis = bs != null && bs.isSplineFrame();
		if (mask != 0 && !invis)
		{
			// With all four bits set, every edge is hidden and no node is emitted.
			if (mask != 0xf)
			{
				// collect the runs of visible edges
				List<VertexList> vs = new LinkedList<>();
				VertexList vertex = null;
				// A clear bit starts or extends a run with point i; a set bit adds point i as the
				// run's last point and closes the run, so each run ends at the start of a hidden
				// edge.
				for (int i = 0; i < vs_model.size(); ++i)
				{
					if ((mask & (1 << i)) != 0)
					{
						if (vertex != null)
						{
							vertex.contains(vs_model.get(i));
							vs.add(vertex);
							vertex = null;
						}
					}
					else
					{
						if (vertex == null)
							vertex = this.nodeFactory.newIndexElement(0);
						vertex.contains(vs_model.get(i));
					}
				}
				// A run still open after the last point wraps around and ends at the first point,
				// so the last-to-first edge is kept.
				if (vertex != null)
				{
					vertex.contains(vs_model.get(0));
					vs.add(vertex);
					vertex = null;
				}

				// A single run is emitted on its own; several runs are wrapped in an identity
				// group so that the entity yields one node.
				if (vs.size() == 1)
				{
					vertex = vs.get(0);
					recordNode(vertex, polyface);
					Node node = convertEntityNode(vertex, polyface, false);
					assert node != null;
					sink.accept(node);
				}
				else
				{
					NodeGroup nodeGroup = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, vs.size());
					for (VertexList v : vs)
						nodeGroup.addChild(v);
					recordNode(nodeGroup, polyface);
					Node node = convertEntityNode(nodeGroup, polyface, false);
					assert node != null;
					sink.accept(node);
				}
			}
		}
		else
		{
			// Full outline: every point is passed in and then reset is called, as for the other
			// closed loops in this class.
			VertexList vertex = this.nodeFactory.newIndexElement(vs_model.size());
			for (Point2 v : vs_model)
				vertex.contains(v);
			vertex.reset();
			recordNode(vertex, polyface);
			Node node = convertEntityNode(vertex, polyface, false);
			assert node != null;
			sink.accept(node);
		}
	}

	public void convertSolid(final Arc solid, final Sink sink)
	{
		if (accepts(solid, sink)) return;
		// The entity's toPolyline at the configured precision becomes the geometry; buildNode adds
		// line type and fill handling.
		Node node = buildNode(solid.toPolyline(this.options.getPrecision()), solid, sink);
		recordNode(node, solid);
		sink.accept(convertEntityNode(node, solid, true));
	}

	/**
	 * Converts a block definition once per block name and hands the cached group to the sink on
	 * every later visit of that name.
	 */
	public void convertBlockRef(final Block block, final Sink sink)
	{
		if (accepts(block, sink)) return;

		// The cache holds the group built below; a hit skips conversion and xref loading entirely.
		NodeGroup blockNode = (NodeGroup) this.blockNodes.get(block.getBlockName());
		if (blockNode == null)
		{
			boolean xrefHandled = false;
			// check for xref
			if (block.getExternalPath() != null && block.getBlockFlags().intersects(Block.xrefTypes))
			{
				DrawingReference xrefState = block.getXrefState();
				if (xrefState == null)
				{
					block.getDocument().warn("warn!XRefUnsupported", block.getBlockName(), block.getExternalPath());
				}
				else
				{
					Document xRefDocument = null;
					boolean done = false;
					// Polls the xref state until it reaches a final answer: Unknown, Unavailable
					// and unexpected states stop with no document, and Loaded takes the result.
					do
					{
						switch (xrefState.getState())
						{
							case Unknown:
								done = true;
								break;
							case Unavailable:
								done = true;
								break;
							case Loading:
							{
								final Future<Document> future = xrefState.getFuture();
								try
								{
									// Each pass waits at most 500 ms. A TimeoutException leaves
									// done false, so the loop polls again until the load completes
									// or fails.
									xRefDocument = future.get(500L, TimeUnit.MILLISECONDS);
									done = true;
								}
								catch (InterruptedException | ExecutionException e)
								{
									// An interrupted or failed load is reported on the host
									// document and ends the loop with no document, so the plain
									// block conversion below is used instead.
									block.getDocument().printException(e);
									done = true;
								}
								catch (TimeoutException e)
								{
									Debug.warn(e);
								}
								break;
							}
							case Loaded:
								xRefDocument = xrefState.getResult();
								done = true;
								break;
							default:
								done = true;
								break;
						}
					} while (!done);
					if (xRefDocument != null)
					{
						try
						{
							HeaderSection chs = xRefDocument.getHeader();
							// The xref header's insertion base, or the block base point when the
							// xref has no header, is moved to the origin by this inverse
							// translation.
							Transform3D t = Transforms.inverseTranslation3D(chs != null ? chs.getInsertionBase() : block.getBasePoint());
							blockNode = this.nodeFactory.newTextElement(xRefDocument.getFileName(), block.getBlockName(), t, 1);
							convertDrawing(xRefDocument, createSpaceGroup(blockNode, sink, true));
							xrefHandled = true;
						}
						finally
						{
							// Background tasks of the xref document are removed even when its
							// conversion throws.
							xRefDocument.removeBackgroundTasks();
						}
					}
				}
			}

			// handle "normal" block (or xref which could not be loaded)
			if (!xrefHandled)
			{
				Transform3D t = Transforms.inverseTranslation3D(block.getBasePoint());
				blockNode = this.nodeFactory.newTextElement(block.getDocument().getFileName(), block.getBlockName(), t, 1);
				convertBlockContents(block, createSpaceGroup(blockNode, sink, true));
			}

			// The group is registered and cached before the sink receives it, so recursive
			// references to the same name inside later entities find the cache.
			recordNode(blockNode, block);
			this.blockNodes.put(block.getBlockName(), blockNode);
		}
		sink.accept(blockNode);
	}

	protected void convertDrawing(final Document document, final Sink sink)
	{
		if (this.drawingSource != null)
		{
			// With a drawing source, the xref's model space comes from the source's resolved spec;
			// a missing model space only logs a warning and adds nothing.
			SpatialNode vpe = this.drawingSource.resolve(document).getModelSpace();
			if (vpe == null)
			{
				Debug.warn("Document %0 does not define a model space view!", document);
			}
			else
			{
				sink.accept(vpe.getSpatial());
			}
		}
		else
		{
			// The copy shares options, node index and enabled entity types but has its own block
			// cache and spaces; only its model space is taken from it.
			SpatialModelConverter converter = createCopy();
			DrawingReader.read(converter, document);
			Node sub = converter.getModelSpace();
			if (sub != null)
				sink.accept(sub);
		}
	}

	public void convertArc(final CircleEntity arc, final Sink sink)
	{
		if (accepts(arc, sink)) return;
		// Same path as convertSolid: a precision-based polyline, line type through buildNode, and
		// the entity transform through convertEntityNode.
		Node node = buildNode(arc.toPolyline(this.options.getPrecision()), arc, sink);
		recordNode(node, arc);
		sink.accept(convertEntityNode(node, arc, true));
	}

	public void convertDimension(final Dimension<?> dimension, final Sink sink)
	{
		if (accepts(dimension, sink)) return;
		// Dimensions are drawn from their block; without one, a warning is logged and nothing is
		// emitted.
		final Block block = dimension.getBlock3();
		if (block == null)
		{
			Debug.warn("Cannot recreate dimension block for %0!", dimension);
		}
		else
		{
			Transform3D transform = dimension.getTransform();
			NodeGroup group = this.nodeFactory.newClippedGroup(transform != null ? transform : Transform3D.IDENTITY, 1);
			recordNode(group, dimension);

			// The group reaches the sink before the block is converted into it; the block entities
			// are then added to the same group object.
			sink.accept(convertEntityNode(group, dimension));

			block.accept(this, createSpaceGroup(group, sink));
		}
	}

	public void convertArray(final MultiInsert array, final Sink sink)
	{
		if (accepts(array, sink)) return;

		final Block block = array.getReferencedBlock();
		if (block != null)
		{
			// The four parts are scale, rotation, entity transform and insertion point; for one
			// cell they combine as trans·offset·axis·insert, so the scale is applied first.
			Transform3D insert = Transforms.scale3D(array.getScaleX(), array.getScaleY(), array.getScaleZ());
			Transform3D axis = Transforms.fromQuaternion(array.getRotation());
			Transform3D trans = array.getTransformOrIdentity();
			Transform3D offset = Transforms.translation3DOf((Coords3D) array.getInsertPoint());

			final EntityGroup<?> entities = array.getAttributes();
			// Attributes are drawn only when the array reports attributes and actually has an
			// attribute list.
			final boolean anyChange = array.hasAttributes() && entities != null;

			if (array.getRowCount() <= 1 && array.getColumnCount() <= 1)
			{
				Transform3D ts = trans.multiply(offset.multiply(axis.multiply(insert)));
				NodeGroup blockInstance;
				// With attributes, the block goes into a transformed group that sits inside a
				// clipped outer group next to the attributes; without attributes, the clipped
				// group is used directly.
				if (anyChange)
				{
					blockInstance = this.nodeFactory.newTransformedGroup(ts, 1);
				}
				else
				{
					blockInstance = this.nodeFactory.newClippedGroup(ts, 1);
				}
				block.accept(this, createSpaceGroup(blockInstance, sink, true));

				if (anyChange)
				{
					// Capacity is one slot for the block instance plus one per attribute.
					NodeGroup outer = this.nodeFactory.newClippedGroup(Transform3D.IDENTITY, 1 + entities.size());
					outer.addChild(blockInstance);
					recordNode(outer, array);
					convertEntityList(entities, createSpaceGroup(outer, sink));
					sink.accept(convertEntityNode(outer, array));
				}
				else
				{
					recordNode(blockInstance, array);
					sink.accept(convertEntityNode(blockInstance, array));
				}
			}
			else
			{
				// Capacity hint: one cell per grid position, doubled when each cell also gets an
				// attribute group.
				NodeGroup blockInstance = this.nodeFactory.newClippedGroup(Transform3D.IDENTITY,
						array.getRowCount() * array.getColumnCount() * (anyChange ? 2 : 1));
				recordNode(blockInstance, array);

				Sink g2 = createSpaceGroup(blockInstance, sink, true);

				// Cells are built from the last row and column backwards.
				for (int row = array.getRowCount() - 1; row >= 0; row--)
				{
					for (int column = array.getColumnCount() - 1; column >= 0; column--)
					{
						// Cell offset in block units: with column spacing 10 and row spacing 5,
						// row 1 column 2 gives (20, 5, 0). It is rotated by axis but not scaled,
						// because it is multiplied in before insert.
						Point32 off1 = new Point32(column * array.getColumnSpacing(), row * array.getRowSpacing(), 0.0);
						Transform3D ts = trans.multiply(offset.multiply(axis.multiply(Transforms.translation3DOf((Coords3D) off1).multiply(insert))));
						NodeGroup cell = this.nodeFactory.newTransformedGroup(ts, 1);
						block.accept(this, createSpaceGroup(cell, g2));
						g2.accept(cell);
						if (anyChange)
						{
							// The attribute copy for a cell is shifted only by the direction of
							// the cell offset through axis and trans; scale and the insertion
							// point are not reapplied here.
							Transform3D ts_2 = Transforms.translation3DOf((Coords3D) trans.transformDirection(axis.transformDirection(off1)));
							NodeGroup attrs = this.nodeFactory.newTransformedGroup(ts_2, 1);
							convertEntityList(entities, createSpaceGroup(attrs, sink));
							g2.accept(attrs);
						}
					}
				}

				sink.accept(blockInstance);
			}
		}
	}

	public void convertXLine(final Line xLine, final Sink sink)
	{
		if (accepts(xLine, sink)) return;
		// transformed is false, so thickness follows the entity's upward direction and no entity
		// transform is applied.
		Node line = buildNode(xLine.getPoints(), xLine, sink);
		recordNode(line, xLine);
		sink.accept(convertEntityNode(line, xLine, false));
	}

	/**
	 * Draws a point entity either as the shape chosen by prepareHatch or as a single vertex.
	 */
	public void convertHatch(final PointEntity point, final Sink sink)
	{
		if (accepts(point, sink)) return;
		// The shape path needs point shapes enabled in the options, a shape from prepareHatch, and
		// a point style that is not empty. If any of these is missing, the single-vertex branch is
		// used, and that includes an Empty style without enclosures.
		if (this.options.isUsingPointShapes() && !this.noHatchBorder && !isEmptyPointStyle(sink.getDocument()))
		{
			if (this.hatchShape != null)
			{
				Node node = this.nodeFactory.newShapeElement(this.hatchShape, false);
				// Applied in this order: the rotation from the point's direction, then the
				// optional entity transform, then the move to the point position.
				node.applyTransform(Transforms.fromQuaternion(point.getDirection()));
				Transform3D transform = point.getTransform();
				if (transform != null) node.applyTransform(transform);
				node.applyTransform(Transforms.translation3DOf((Coords3D) point.getPosition()));
				recordNode(node, point);
				sink.accept(convertEntityNode(node, point, false));
			}
		}
		else
		{
			// Single vertex at the point position; with no shape this is what marks the point.
			VertexList vertex = this.nodeFactory.newIndexElement(1);
			vertex.contains(point.getPosition());
			recordNode(vertex, point);
			sink.accept(convertEntityNode(vertex, point, false));
		}
	}

	/**
	 * Checks whether the point style (PDMODE) of a drawing draws nothing at all.
	 */
	private static boolean isEmptyPointStyle(final Document document)
	{
		// Without a header the style counts as not empty.
		final HeaderSection header = document.getHeader();
		if (header == null)
			return false;
		final de.torrino.ac.database.PointDisplayStyle style = header.getPointDisplayMode();
		return style.getShape() == PointShape.Empty && style.getEnclosures().isEmpty();
	}

	protected Node buildPathNode(final Segment[] segments, final AcadEntity<?> entity, final boolean closed, final boolean scaled, final Sink sink)
	{
		// Segments are turned into one path with an arc tolerance derived from the precision
		// option; the node then gets thickness and the entity transform.
		return convertEntityNode(buildNode(PathBuilder.fromCurves(segments, closed, unnamed.NumericTolerance.forArcSegments(this.options.getPrecision())), entity,
				scaled, sink), entity, true);
	}

	protected Node buildNode(final Protoline line, final AcadEntity<?> entity, final Sink sink)
	{
		return buildNode(line, entity, true, sink);
	}

	protected Node buildNode(final Protoline line, final AcadEntity<?> entity, final boolean scaled, final Sink sink)
	{
		// Effective line type scale: entity scale times document scale, for example 2 × 0.5 = 1. A
		// result of 0 makes computeClip pick a continuous line.
		final double loScale = entity.getLtScale() * entity.getDocument().getLtScale();
		// The entity's line type is resolved against its layer as found in the sink's document,
		// and falls back to continuous.
		final ScaledLinetype clip = computeClip(entity.getLineType().resolve(entity.getLayer().layerInDocument(sink.getDocument()), LinetypeSource.CONTINUOUS), entity.isLayerCompatible(), loScale);

		return buildClippedNode(line, entity.getDocument(), clip, scaled, loScale, sink);
	}

	/**
	 * Four cases in order. Line styles switched off give CONTINUOUS. A layer-compatible type with
	 * non-zero scale gives null, which lets buildClippedNode use the buffered element. Zero scale
	 * gives CONTINUOUS. Anything else gives a ScaledLinetype with that scale.
	 */
	protected ScaledLinetype computeClip(final LinetypeSource lineType, final boolean layerCompatible, final double loScale)
	{
		ScaledLinetype clip;
		if (!this.options.isUsingLinestyles())
			clip = ScaledLinetype.CONTINUOUS;
		else if (layerCompatible && loScale != 0.0)
			clip = null;
		else if (loScale == 0.0)
			clip = ScaledLinetype.CONTINUOUS;
		else
			clip = new ScaledLinetype(lineType, loScale);
		return clip;
	}

	/**
	 * Creates a node from the given information.
	 *
	 * @param line        the node shape definition.
	 * @param document    the drawing used to determine the fill mode
	 * @param clip        the line type clip, may be {@code null}
	 * @param scaled      whether the line is scaled
	 * @param loScale     the LT scale
	 * @param sink        the sink where the node is to be sent to
	 * @return the node to emit.
	 */
	protected Node buildClippedNode(final Protoline line, final Document document, final ScaledLinetype clip, final boolean scaled, final double loScale, final Sink sink)
	{
		// Explicit drawing is needed for a real dash pattern, or for a non-plain sink that carries
		// a transform; a null clip or a continuous line in a plain sink goes to the buffered
		// element.
		if (clip != null && (!clip.isContinuous() || !sink.isPlain()))
		{
			// The pattern is applied in the sink's transform, and !scaled is passed on, so the
			// scaled flag decides the last argument of draw.
			line.draw(clip, sink.getTransform(), Protoline.CIRCLE_SEGMENTS, !scaled);
			// Filled lines become an ordered group with the document's fill mode; unfilled ones a
			// plain group element.
			return line.isFilled() ? this.nodeFactory.newOrderedGroupElement(line, isFillMode(document)) : this.nodeFactory.newGroupElement(line);
		}
		else
		{
			return this.nodeFactory.newBufferedElement(line, loScale, !scaled, isFillMode(document));
		}
	}

	public void convertAttribute(final Polyline2d attributeEntity, final Sink sink)
	{
		if (accepts(attributeEntity, sink)) return;
		// The fitted spline at the precision tolerance is the geometry; isContinuousLinetype is
		// passed as the scaled flag.
		Node node = buildNode(attributeEntity.fitSpline(unnamed.NumericTolerance.forArcSegments(this.options.getPrecision())),
				attributeEntity, attributeEntity.isContinuousLinetype(), sink);
		recordNode(node, attributeEntity);
		sink.accept(convertEntityNode(node, attributeEntity, true));
	}

	public void convertMText(final Polyline3d multilineTextEntity, final Sink sink)
	{
		if (accepts(multilineTextEntity, sink)) return;
		final Node node = buildNode(multilineTextEntity.evaluateCurve(unnamed.NumericTolerance.forArcSegments(this.options.getPrecision())), multilineTextEntity,
				multilineTextEntity.isContinuousLineType(), sink);
		recordNode(node, multilineTextEntity);
		// The two-argument convertEntityNode only handles invisibility: no thickness and no entity
		// transform are applied here.
		sink.accept(convertEntityNode(node, multilineTextEntity));
	}

	public void convertMeshGrid(final PolygonMesh pmesh, final Sink sink)
	{
		if (accepts(pmesh, sink)) return;
		final VertexGrid vertexGrid;
		// Spline meshes use the approximation grid; other meshes use the control points.
		if (pmesh.isSpline())
			vertexGrid = pmesh.getApproxPoints();
		else
			vertexGrid = pmesh.getControlPoints();

		final int M = vertexGrid.getRows(), N = vertexGrid.getColumns();

		final boolean mClosed = pmesh.isClosed();
		final boolean nClosed = pmesh.isMeshClosed();

		// A closed direction gets one extra slot in the capacity hints. For example, M=3, N=4 with
		// M closed gives rows=4 and columns=4.
		final int rows = M + (mClosed ? 1 : 0);
		final int columns = N + (nClosed ? 1 : 0);
		final VertexList[] verticalLines = new VertexList[columns];
		for (int i = 0; i < columns; i++)
			verticalLines[i] = this.nodeFactory.newIndexElement(rows);
		final VertexList[] horizontalLines = new VertexList[rows];
		for (int i = 0; i < rows; i++)
			horizontalLines[i] = this.nodeFactory.newIndexElement(columns);
		final NodeGroup mesh = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, rows + columns);
		// Each vertex goes into both its column line and its row line, forming the wire grid.
		for (int m = 0; m < M; m++)
		{
			for (int n = 0; n < N; n++)
			{
				final MeshVertex vertex = vertexGrid.getVertex(m, n);
				verticalLines[n].contains(vertex.getPosition());
				horizontalLines[m].contains(vertex.getPosition());
			}
			// reset is called only on lines along a closed direction: row lines when the mesh is
			// closed in N, column lines when it is closed in M.
			if (nClosed) horizontalLines[m].reset();
			mesh.addChild(horizontalLines[m]);
		}
		for (int n = 0; n < N; n++)
		{
			if (mClosed)
				verticalLines[n].reset();
			mesh.addChild(verticalLines[n]);
		}
		recordNode(mesh, pmesh);

		sink.accept(convertEntityNode(mesh, pmesh));
	}

	/**
	 * Draws polyface mesh faces as outlines, splitting faces that have non-positive vertex indices
	 * into runs of visible edges.
	 */
	public void convertHatchPaths(final PolyFaceMesh polyfaceMesh, final Sink sink)
	{
		if (accepts(polyfaceMesh, sink)) return;
		final EntityGroup<FaceRecord> faces = polyfaceMesh.getVertices();
		if (!faces.isEmpty())
		{
			final NodeGroup parent = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, faces.size());
			for (final FaceRecord face : faces.getItems())
			{
				final List<IndexedVertex> is = face.getVertices();
				if (is.isEmpty()) continue;
				final int size = is.size();
				// Faces without negative indices become a single closed loop.
				if (!face.hasNegativeIndex())
				{
					final VertexList vertex = this.nodeFactory.newIndexElement(size);
					for (final IndexedVertex iv : is)
						vertex.contains(iv);
					vertex.reset();
					recordNode(vertex, face);
					parent.addChild(vertex);
				}
				else
				{
					final NodeGroup group = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 4);
					// find start of the visible edges
					int start = 0, end = Integer.MAX_VALUE, last = Integer.MIN_VALUE;
					int idx = 0;
					for (final IndexedVertex i : is)
					{
						if (i.isPositive())
						{
							if (idx < end) end = idx;
						}
						else
						{
							if (idx > last) last = idx;
						}
						idx += 1;
					}
					// A face with no positive index draws nothing and is not recorded.
					if (end == Integer.MAX_VALUE) continue;
					// Example [+,+,-,+]: end=0, last=2, so start=3, and the walk 3,0,1,2 yields
					// the single run [3,0,1,2]. For [-,+,+,+], end=1, so start=1 and the run is
					// [1,2,3,0].
					if (end == 0 && last < size - 1) start = last + 1;
					else start = end;

					boolean inFace = true;
					VertexList vertex = this.nodeFactory.newIndexElement(size / 2);
					for (int i = 0; i < size; ++i)
					{
						final IndexedVertex v = is.get((i + start) % size);
						if (inFace)
						{
							vertex.contains(v);
							// A non-positive vertex is still added and then ends the run, so the
							// edge leaving it is not drawn; the next positive vertex starts a new
							// run.
							inFace = v.isPositive();
							if (!inFace)
							{
								group.addChild(vertex);
								vertex = null;
							}
						}
						else
						{
							inFace = v.isPositive();
							if (inFace)
							{
								vertex = this.nodeFactory.newIndexElement(size - 1);
								vertex.contains(v);
							}
						}
					}
					// A run still open when the walk ends is kept.
					if (vertex != null)
						group.addChild(vertex);
					recordNode(group, face);
					parent.addChild(group);
				}
			}
			recordNode(parent, polyfaceMesh);
			sink.accept(convertEntityNode(parent, polyfaceMesh));
		}
	}

	public void convertTrace(final SolidEntity trace, final Sink sink)
	{
		if (accepts(trace, sink)) return;
		convertFilledPolygon(trace, sink);
	}

	private void convertFilledPolygon(final PointGroup<?> entity, final Sink sink)
	{
		// Corners are reordered by PointGroup.reorderCorners before the filled polygon is built
		// with the document's fill mode.
		final List<ModelEvent> points = PointGroup.reorderCorners(entity.getCorners(true));
		final VertexList vertex = this.nodeFactory.newIndexedRangeElement(points.size(), isFillMode(entity.getDocument()));
		for (final ModelEvent p : points)
			vertex.contains(Transforms.asVector2(p));
		recordNode(vertex, entity);
		sink.accept(convertEntityNode(vertex, entity));
	}

	/**
	 * Priority: the class-wide override, then the header's fill mode; a document without a header
	 * counts as filled.
	 */
	public static boolean isFillMode(final Document document)
	{
		if (fillModeOverride != null)
			return fillModeOverride;
		final HeaderSection header = document.getHeader();
		return header == null || header.isFillMode();
	}

	public void convertText(final Text text, final Sink sink)
	{
		if (accepts(text, sink)) return;
		convertEntity(text, sink);
	}

	protected <T extends AcadEntity<T> & Drawable> void convertEntity(final T entity, final Sink sink)
	{
		// The text layout comes from the entity with the converter's font provider; the upward
		// direction and thickness are passed on for extrusion.
		final Node node = computeNode(entity.createFont(this.fontProvider), entity.getUpwardDir(), entity.getThickness());
		if (node != null)
		{
			recordNode(node, entity);
			sink.accept(convertEntityNode(node, entity));
		}
	}

	/**
	 * Returns null when the run has no fragments or its fragment array is null; otherwise it
	 * returns the glyph group, possibly wrapped together with background shapes.
	 */
	protected Node computeNode(final TextRun layout, final Vec3 extrusion, final double thickness)
	{
		if (layout.hasFragments())
		{
			final Glyph[] runs = layout.getFragments();
			if (runs == null)
				return null;
			// The glyphs and the backgrounds share the glyph space of the run, so the text group
			// has no transform of its own.
			final NodeGroup textGroup = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, runs.length);
			// The run's bounds transform places the whole text, and it is applied once to
			// whichever group is returned.
			final Transform3D transform = layout.getBounds();
			for (final Glyph run : runs)
			{
				final Node node = this.nodeFactory.newWrapperElement(run);
				node.setColor(run.getColor());
				textGroup.addChild(node);
			}
			Collection<TextRecord> backgrounds = layout.getAnnotations();
			// In debug mode, runs without annotations get one rectangle per glyph path with a
			// valid bounding box.
			if (debugTextSize && (backgrounds == null || backgrounds.isEmpty()))
			{
				// show the bounds of each glyph run
				backgrounds = new ArrayList<>(runs.length);
				final Colour debugColour = Colour.trueColorRaw(1090453759);
				for (final Glyph run : runs)
				{
					final BoundingBox bounds = run.getPath();
					if (bounds.isValid())
					{
						final Point2 min = bounds.getMin();
						final Point2 max = bounds.getMax();
						final Rectangle2D.Double rect = new Rectangle2D.Double(min.getX(), min.getY(), max.getX() - min.getX(),
								max.getY() - min.getY());
						backgrounds.add(new TextRecord(rect, debugColour, true));
					}
				}
			}
			// Without backgrounds to show, the glyph group takes the run transform itself and is
			// extruded by thickness along the extrusion vector.
			if (!debugTextSize && (!showTextBackground || backgrounds == null || backgrounds.isEmpty()))
			{
				textGroup.applyTransform(transform);
				return textGroup.snapTo(thickness, extrusion, this.nodeFactory);
			}
			// Backgrounds are added before the text, so the text comes last in the group; the
			// outer group carries the run transform for both.
			final NodeGroup group = this.nodeFactory.newTransformedGroup(transform, backgrounds.size() + 1);
			for (final TextRecord background : backgrounds)
			{
				final Node node = this.nodeFactory.newShapeElement(background.getShape(), background.isVisible());
				node.setColor(background.getColor());
				group.addChild(node);
			}
			group.addChild(textGroup.snapTo(thickness, extrusion, this.nodeFactory));
			return group;
		}
		return null;
	}

	public void convertAttributeEntity(final Attribute attribute, final Sink sink)
	{
		if (accepts(attribute, sink)) return;
		convertAttributeBase(attribute, sink);
	}

	protected <T extends AttributeBase<T>> void convertAttributeBase(final T attribute, final Sink sink)
	{
		final HeaderSection header = attribute.getDocument().getHeader();
		// Attribute display mode, with 1 when there is no header: mode 1 shows only visible
		// attributes, mode 2 shows all of them, and any other value shows none.
		switch (header != null ? header.getAttributeMode() : (short) 1)
		{
			case 1:
				if (!attribute.isVisible())
				{
					break;
				}
				// fall through
			case 2:
				convertEntity(attribute, sink);
				break;
			default:
				break;
		}
	}

	public void convertAttributeDefinition(final AttributeDefinition attributeDefinition, final Sink sink)
	{
		if (accepts(attributeDefinition, sink)) return;
		// Definitions that are not effectively visible are dropped before the attribute mode is
		// even checked.
		if (attributeDefinition.isEffectivelyVisible())
		{
			convertAttributeBase(attributeDefinition, sink);
		}
	}

	public void convertSolid2D(final Trace solid, final Sink sink)
	{
		if (accepts(solid, sink)) return;
		convertFilledPolygon(solid, sink);
	}

	public void convertUnknownEntity(final AcadEntity<?> entity, final Sink sink)
	{
		// Proxy graphics are tried only when the options allow them; a ProxyConverter feeds them
		// back into this converter with the same sink.
		if (this.options.isDrawingProxyGraphics())
		{
			try
			{
				final ProxyReader proxy = entity.getProxyGraphics();
				if (proxy != null)
				{
					Debug.message("Trying proxy graphics for unknown entity %0 (type %1)", entity, entity.getTypeName());
					proxy.accept(new ProxyConverter(this, entity, sink));
				}
			}
			catch (Throwable e)
			{
				Debug.error(e);
			}
		}
		// This warning is logged after the proxy attempt as well.
		Debug.warn("Cannot convert unknown entity %0 (type %1)", entity, entity.getTypeName());
	}

	/**
	 * Adds thickness and placement to a built node: transformed nodes extrude along Z and then get
	 * the entity transform; others extrude along the entity's upward direction and get no
	 * transform.
	 */
	protected Node convertEntityNode(final Node node, final AcadEntity<?> entity, final boolean transformed)
	{
		if (node == null)
			return null;
		Node result;
		if (transformed)
		{
			if (entity.getThickness() != 0.0)
				result = node.snapTo(entity.getThickness(), Vec3.UNIT_Z, this.nodeFactory);
			else
				result = node;
			final Transform3D transform = entity.getTransform();
			if (transform != null)
				result.applyTransform(transform);
		}
		else if (entity.getThickness() != 0.0)
			result = node.snapTo(entity.getThickness(), entity.getUpwardDir(), this.nodeFactory);
		else
			result = node;
		// Invisible entities stay in the tree, wrapped in a filter with NON_PLOTTABLE_SOURCE.
		if (entity.isInvisible())
			return this.nodeFactory.newFilteredElement(NON_PLOTTABLE_SOURCE, result);
		return result;
	}

	protected Node convertEntityNode(final VertexList vertex, final AcadEntity<?> entity)
	{
		return convertEntityNode(vertex, entity, true);
	}

	/**
	 * Only the invisibility wrap; callers use it for nodes that already hold their placement.
	 */
	protected Node convertEntityNode(final Node node, final AcadEntity<?> entity)
	{
		return node != null && entity.isInvisible() ? this.nodeFactory.newFilteredElement(NON_PLOTTABLE_SOURCE, node) : node;
	}

	protected void recordNode(final Node node, final AcadEntity<?> entity)
	{
		// Null nodes are skipped, so callers may pass the result of a failed build.
		if (node != null)
			this.nodeIndex.setBlock(node, entity);
	}

	public Node getModelSpace()
	{
		return this.modelSpace;
	}

	public boolean isApplyLineTypes()
	{
		return this.options.isUsingLinestyles();
	}

	protected Sink createSpaceGroup(final NodeGroup group, final Sink sink)
	{
		// The new group sink keeps the parent's plain flag.
		return createSpaceGroup(group, sink, sink.isPlain());
	}

	protected Sink createSpaceGroup(final NodeGroup group, final Document document)
	{
		// Root sink for a space or block group tied directly to a document.
		return new GroupSink(document, group);
	}

	protected Sink createSpaceGroup(final NodeGroup group, final Sink sink, final boolean plain)
	{
		return new GroupSink(sink, group, plain);
	}

	/**
	 * Converts one document: resets the per-document state, converts model then paper space,
	 * builds layouts, viewport configurations and named views, and finally picks defaultLayout.
	 */
	@Override
	public void visit(final Document document)
	{
		this.paperSpaceReady = false;
		final HeaderSection header = document.getHeader();
		final EnumFlags requiredFlags = this.options.getFlags();
		// True when no flags are required, or when the header has them all. For example, required
		// {A,B} against header {A,B,C} intersects to {A,B} and matches; header {A} alone does not.
		this.headerFlagsMatch = requiredFlags == null || header != null && header.getSortEntities().intersect(requiredFlags).equals(requiredFlags);
		prepareHatch(document);
		// Debug setting: disables every entity type and then enables only lines and both polyline
		// kinds.
		if (Settings.getBoolean("conv.lines.only", false))
		{
			for (final EntityType type : EntityTypes.ALL_TYPES)
				setEnabled(type, false);
			setEnabled(EntityTypes.LINE, true);
			setEnabled(EntityTypes.POLYLINE, true);
			setEnabled(EntityTypes.LWPOLYLINE, true);
		}
		else
		{
			for (final EntityType type : EntityFilter.defaultExcluded())
				setEnabled(type, false);
		}
		final EntitiesSection spaces = document.getEntities();
		final LayerRecord layer = document.getDefaultLayer();
		// total and count span both spaces, so the progress covers model and paper entities
		// together.
		final int total = spaces.getEntityCount();
		int count = 0;
		final Collection<AcadEntity<?>> modelEntities = spaces.getModelEntities(this.headerFlagsMatch);
		final Collection<AcadEntity<?>> paperEntities = spaces.getPaperEntities(this.headerFlagsMatch);
		this.modelSpace = createModelSpace(document, modelEntities);
		this.paperSpace = createPaperSpace(document, paperEntities);
		// Layout and view state from the previous document is dropped before anything new is
		// built.
		this.pendingViewport = null;
		this.paperLayoutNode = null;
		this.defaultLayout = null;
		this.layoutsByOrder.clear();
		this.viewportConfigurations.clear();
		this.namedViews.clear();
		this.paperLayouts.clear();
		// One NodeMap is shared by the model and paper styling calls.
		final NodeMap cache = new NodeMap();
		if (this.modelSpace != null)
		{
			this.modelSpace.setColor(Colour.byLayer);
			this.modelSpace.setLayer(layer);
			this.modelSpace.setLineWeight(LinetypeSource.BY_LAYER);
			final Sink modelSink = createSpaceGroup(this.modelSpace, document);
			for (final AcadEntity<?> entity : modelEntities)
			{
				Debug.trace("Converting model space entity %0", entity);
				document.onProgress(count, total);
				entity.accept(this, modelSink);
				count++;
			}
			// A positive offset scales with the drawing size: margin 0.01 and a bounding-box
			// diagonal of 500 give a tolerance of 5.
			final double margin = this.options.getOffsetX();
			if (margin > 0.0)
			{
				final BoundingBoxImpl bounds = new BoundingBoxImpl();
				this.modelSpace.findHits(BlockScope.BLACK, bounds, Transform3D.IDENTITY, document.getDefaultLayer(),
						EnumFlags.ofElements(ImportOption.IncludeInvisibleLayers));
				final double size = margin * bounds.getSize().length();
				// applyStyleWith returns a new node that replaces the model space group.
				this.modelSpace = (NodeGroup) this.modelSpace.applyStyleWith(Transform3D.IDENTITY, layer, LinetypeSource.BY_LAYER, cache, new Tolerance(size));
			}
			else
			{
				this.modelSpace = (NodeGroup) this.modelSpace.applyStyle(Transform3D.IDENTITY, layer, LinetypeSource.BY_LAYER, cache);
			}
			// With obeyExtent, the header extents are widened by 1e-8 of their size on each side,
			// for example 1e-5 for a size of 1000, before tryApply clips against them.
			if (obeyExtent && document.getHeaderExtents() != null)
			{
				final BoundingBoxImpl extent = obeyExtent ? new BoundingBoxImpl(document.getHeaderExtents()) : null;
				if (extent != null && extent.isValid())
				{
					final Vec3 tolerance = extent.getSize().multiply(1e-08);
					extent.addVertex(extent.getMin().minus(tolerance));
					extent.addVertex(extent.getMax().plus(tolerance));
					this.modelSpace.tryApply(Transform3D.IDENTITY, layer, new Tolerance(extent));
				}
			}
		}
		try
		{
			// Set before the paper entities are visited so that convertViewport handles viewports;
			// the finally block clears it.
			this.paperSpaceActive = true;
			if (this.paperSpace != null)
			{
				this.paperSpace.setColor(Colour.byLayer);
				this.paperSpace.setLayer(layer);
				this.paperSpace.setLineWeight(LinetypeSource.BY_LAYER);
				final Sink paperSink = createSpaceGroup(this.paperSpace, document);
				for (final AcadEntity<?> entity : paperEntities)
				{
					Debug.trace("Converting paper space entity %0", entity);
					document.onProgress(count, total);
					entity.accept(this, paperSink);
					count++;
				}
				// Same sizing as for model space, but driven by the Y offset option and measured
				// under the "*Paper_Space" table name.
				final double margin = this.options.getOffsetY();
				if (margin > 0.0)
				{
					final BoundingBoxImpl bounds = new BoundingBoxImpl();
					this.paperSpace.findHits(new TableName(BlockScope.BLACK, "*Paper_Space"), bounds, Transform3D.IDENTITY,
							document.getDefaultLayer(), EnumFlags.ofElements(ImportOption.IncludeInvisibleLayers));
					final double size = margin * bounds.getSize().length();
					this.paperSpace = (NodeGroup) this.paperSpace.applyStyleWith(Transform3D.IDENTITY, layer, LinetypeSource.BY_LAYER, cache, new Tolerance(size));
				}
				else
				{
					this.paperSpace = (NodeGroup) this.paperSpace.applyStyle(Transform3D.IDENTITY, layer, LinetypeSource.BY_LAYER, cache);
				}
			}
			this.defaultLayout = null;
			// From here on convertViewport no longer skips viewports with a negative id.
			this.paperSpaceReady = true;
			final Collection<Layout> layouts = document.getLayouts();
			if (!layouts.isEmpty())
			{
				for (final Layout layout : layouts)
				{
					// Layout spaces are resolved by block name through getSpace, so model and
					// paper space reuse the converted groups.
					final Node space = getLayoutSpace(layout.getPaperSpaceBlock());
					if (space != null)
					{
						final Binding view = layout.getEffectiveViewport();
						Camera camera;
						String spaceName;
						// Without a viewport, the camera is fitted to the space's extent and looks
						// along -Z; a layout whose extent is invalid is skipped.
						if (view == null)
						{
							final BoundingBoxImpl bounds = space.getExtent(Transform3D.IDENTITY, layer);
							if (!bounds.isValid())
							{
								continue;
							}
							final Point2 min = bounds.getMin();
							final Vec3 size = bounds.getMax().vectorTo(min);
							camera = new FlatClippedProjection(new Rectangle2D.Double(min.getX(), min.getY(), size.getX(), size.getY()),
									size.getX(), Transform3D.IDENTITY);
							camera.setDirection(new Point32(0.0, 0.0, -1.0));
							camera.setOrigin(bounds.getCenter().plus(new Point32(0.0, 0.0, size.getZ())));
							camera.setTwoSided(false);
							spaceName = "*Model_Space";
						}
						else
						{
							camera = createCamera(view);
							// Paper layouts view paper space; the model layout keeps the model
							// space name.
							spaceName = !layout.isModel() ? "*Paper_Space" : "*Model_Space";
						}
						final ViewNode viewNode = this.nodeFactory.newLayerElement(spaceName, space, layer, camera);
						if (view != null)
						{
							viewNode.setEntries(view.getFrozenLayers());
						}
						// Paper layouts carry a measure of their plot units expressed in
						// millimetres.
						final Length paperUnit = layout.getPlotSettings().getPlotPaperUnits().getFactor();
						if (!layout.isModel() && paperUnit != null)
						{
							viewNode.setMeasure(Measure.of(paperUnit.getLength(LengthUnit.MILLIMETER)));
						}
						// Debug mode always shows borders and turns passthrough off; otherwise the
						// layout's PlotViewBorders flag decides.
						if (debugLayouts)
						{
							camera.setPassthrough(false);
							viewNode.setBorderVisible(true);
						}
						else
						{
							viewNode.setBorderVisible(layout.getPlotSettings().getLayoutFlags().contains(PlotOption.PlotViewBorders));
						}
						final BoundingBoxImpl bounds = new BoundingBoxImpl();
						// The number of visible hits decides below whether this layout may become
						// the default.
						final int visibleCount = viewNode.findHits(BlockScope.BLACK, bounds, Transform3D.IDENTITY, document.getDefaultLayer(),
								EnumFlags.ofElements(ImportOption.IncludeInvisibleLayers));
						final NodeGroup layoutGroup = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
						layoutGroup.addChild(viewNode);
						final Clip limits = layout.getLimits();
						// Valid limits add a closed four-corner frame at the layout's elevation.
						if (limits.isValid())
						{
							// frame around the layout limits
							final double elevation = layout.getElevation();
							final VertexList frame = this.nodeFactory.newIndexElement(4);
							final Point2 min = limits.getMin();
							final Point2 max = limits.getMax();
							frame.containsCoords(min.getX(), min.getY(), elevation);
							frame.containsCoords(max.getX(), min.getY(), elevation);
							frame.containsCoords(max.getX(), max.getY(), elevation);
							frame.containsCoords(min.getX(), max.getY(), elevation);
							frame.reset();
							layoutGroup.addChild(frame);
						}
						this.nodeIndex.setEntity(layoutGroup, layout);
						final String name = layout.getName();
						final NamedSpatialItem item = new NamedSpatialItem(name, layoutGroup, null, layout.getPlotSettings());
						final Short order = layout.getTabOrder();
						// Layouts with the same tab order share one TreeSet and are kept in its
						// ordering.
						Collection<NamedSpatialItem> items = this.layoutsByOrder.get(order);
						if (items == null)
						{
							items = new TreeSet<>();
							this.layoutsByOrder.put(order, items);
						}
						items.add(item);
						// The first paper layout with visible content becomes the default, but
						// only when the document is set to paper space.
						if (this.defaultLayout == null && document.isPaperSpace() && !layout.isModel() && visibleCount > 0)
						{
							this.defaultLayout = item;
						}
					}
				}
			}
			else if (this.pendingViewport != null && this.paperSpace != null)
			{
				// Reached only when the document has no layouts; the first active viewport then
				// frames all of paper space as "Layout1".
				final Camera camera = createCamera(this.pendingViewport);
				final ViewNode viewNode = this.nodeFactory.newLayerElement("*Paper_Space", this.paperSpace, layer, camera);
				viewNode.setEntries(this.pendingViewport.getFrozenLayers());
				camera.setPassthrough(false);
				if (debugLayouts)
				{
					viewNode.setBorderVisible(true);
				}
				else
				{
					viewNode.setBorderVisible(false);
				}
				this.nodeIndex.setBlock(viewNode, this.pendingViewport);
				this.paperLayoutNode = viewNode;
				final String name = "Layout1";
				final NamedSpatialItem item = new NamedSpatialItem(name, viewNode);
				this.paperLayouts.put(name, item);
				if (document.isPaperSpace())
				{
					this.defaultLayout = item;
				}
			}
			if (this.modelSpace != null)
			{
				// Viewport configurations need model space; each configuration yields per-entry
				// items or a combined group.
				final SelectionSet<List<ViewportTableRecord>> configurations = document.getViewportList();
				if (configurations != null)
				{
					for (final String configName : configurations.keys())
					{
						final Collection<ViewportTableRecord> entries = configurations.get(configName);
						if (entries == null)
						{
							continue;
						}
						// A combined group is built when 3D viewports are enabled or the
						// configuration has more than one entry.
						final NodeGroup group = !this.options.isUse3DViewports() && entries.size() <= 1
								? null
								: this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, entries.size());
						String firstName = null;
						final BoundingBoxImpl bounds = new BoundingBoxImpl();
						int index = 0;
						for (final ViewportTableRecord entry : entries)
						{
							index++;
							if (firstName == null)
							{
								firstName = entry.getEntryName();
							}
							if (group != null)
							{
								final Camera camera = createCamera(entry);
								camera.setPassthrough(true);
								final ViewNode viewNode = this.nodeFactory.newLayerElement(entry.getEntryName(), this.modelSpace, layer, camera);
								viewNode.setBorderVisible(debugLayouts);
								this.nodeIndex.setEntity(viewNode, entry);
								group.addChild(viewNode);
								bounds.addSegments(viewNode.getBounds());
							}
							if (!this.options.isUse3DViewports())
							{
								// Without 3D viewports, each entry gets its own item; several
								// entries are numbered, for example two "*Active" entries become
								// "*Active/1" and "*Active/2".
								final String itemName = entries.size() > 1
										? String.format("%s/%d", entry.getEntryName(), Integer.valueOf(index))
										: entry.getEntryName();
								final NodeGroup single = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 1);
								single.addChild(this.modelSpace);
								this.nodeIndex.setEntity(single, entry);
								final NamedSpatialItem item = new NamedSpatialItem(itemName, single, entry, null);
								this.viewportConfigurations.put(itemName, item);
							}
						}
						// The combined group is stored under the first entry's name, which may
						// replace a single-entry item of the same name.
						if (group != null && firstName != null)
						{
							this.viewportConfigurations.put(firstName, new NamedSpatialItem(firstName, new BoundedGroup(group, bounds)));
						}
					}
					// "*Active" becomes the default only if nothing was chosen yet and model space
					// is visible; get returns null when there is no such key.
					if (this.defaultLayout == null && this.modelSpace != null && this.modelSpace.isVisible(BlockScope.BLACK, document.getDefaultLayer()))
					{
						this.defaultLayout = this.viewportConfigurations.get("*Active");
					}
				}
			}
			for (final ViewTableRecord view : document.getViews())
			{
				// Displayable views look at paper space, the others at model space; a view whose
				// space is null is skipped.
				final NodeGroup space = view.isDisplayable() ? this.paperSpace : this.modelSpace;
				if (space != null)
				{
					// Model views without 3D views become plain groups; the rest get a camera and
					// a view node.
					if (!this.options.isUse3DViews() && !view.isDisplayable())
					{
						final NodeGroup group = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 1);
						group.addChild(space);
						this.nodeIndex.setEntity(group, view);
						final NamedSpatialItem item = new NamedSpatialItem(view.getEntryName(), group, view, null);
						this.namedViews.put(view.getEntryName(), item);
					}
					else
					{
						final Camera camera = createCamera(view);
						camera.setPassthrough(false);
						final ViewNode viewNode = this.nodeFactory.newLayerElement(view.getEntryName(), space, layer, camera);
						viewNode.setBorderVisible(false);
						this.nodeIndex.setEntity(viewNode, view);
						final NamedSpatialItem item = new NamedSpatialItem(view.getEntryName(), viewNode);
						this.namedViews.put(view.getEntryName(), item);
					}
				}
			}
		}
		finally
		{
			this.paperSpaceActive = false;
		}
		// Fallback: a drawing with model space but no chosen layout opens on a "Model" item.
		if (this.defaultLayout == null && this.modelSpace != null)
		{
			this.defaultLayout = new NamedSpatialItem("Model", this.modelSpace);
		}
		// Reports the document as fully converted.
		document.onStep(1.0);
	}

	protected NodeGroup createModelSpace(final Document document, final Collection<AcadEntity<?>> entities)
	{
		// Null when the space is empty, which callers use to skip styling and configurations.
		return !entities.isEmpty() ? this.nodeFactory.newTextElement(document.getFileName(), "*Model_Space", Transform3D.IDENTITY, entities.size()) : null;
	}

	protected NodeGroup createPaperSpace(final Document document, final Collection<AcadEntity<?>> entities)
	{
		return !entities.isEmpty() ? this.nodeFactory.newTextElement(document.getFileName(), "*Paper_Space", Transform3D.IDENTITY, entities.size()) : null;
	}

	protected Node getLayoutSpace(final BlockTableRecord blockRecord)
	{
		final Block block = blockRecord != null ? blockRecord.getBlock() : null;
		if (block != null)
		{
			return getSpace(block.getDocument(), block.getBlockName());
		}
		return null;
	}

	/**
	 * Names are compared ignoring case; model and paper space return the groups already converted
	 * in visit(Document).
	 */
	protected Node getSpace(final Document document, final String name)
	{
		if ("*Model_Space".equalsIgnoreCase(name))
		{
			return this.modelSpace;
		}
		if ("*Paper_Space".equalsIgnoreCase(name))
		{
			return this.paperSpace;
		}
		// Any other block is converted into a new group on each call and does not use the
		// blockNodes cache; an unknown name gives null.
		final Block block = document.getBlock(name);
		if (block != null)
		{
			final NodeGroup group = this.nodeFactory.newTextElement(document.getFileName(), name, Transform3D.IDENTITY, block.getEntityContainer().size());
			block.accept(this, createSpaceGroup(group, document));
			return group;
		}
		return null;
	}

	public SpatialModelConverter createCopy()
	{
		// The copy gets the same options, node index and enabled entity types, but no block cache,
		// drawing source or font provider.
		final SpatialModelConverter converter = new SpatialModelConverter(this.options);
		converter.setNodeIndex(getNodeIndex());
		for (final EntityType type : EntityTypes.ALL_TYPES)
		{
			converter.setEnabled(type, isEnabled(type));
		}
		return converter;
	}

	protected void convertBlockContents(final Block block, final Sink sink)
	{
		// The same headerFlagsMatch choice as for the document's spaces selects the block
		// entities.
		final Collection<AcadEntity<?>> entities = block.getEntities(this.headerFlagsMatch);
		final NodeGroup bg = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, entities.size());
		Sink g2 = createSpaceGroup(bg, sink);
		for (final AcadEntity<?> entity : entities)
			entity.accept(this, g2);
		sink.accept(bg);
	}

	public void convertPolyline(final LwPolyline polyline, final Sink sink)
	{
		if (accepts(polyline, sink)) return;
		// The ContinuousLineType flag is passed to buildPathNode as its scaled argument.
		boolean closed = polyline.getFlags().contains(PolylineFlags.Closed);
		final boolean useLineType = polyline.getFlags().contains(PolylineFlags.ContinuousLineType);
		Node curve = buildPathNode(polyline.getVertexArray(), polyline, closed, useLineType, sink);
		recordNode(curve, polyline);
		sink.accept(curve);
	}

	public void convertLeader(final Ellipse leader, final Sink sink)
	{
		if (accepts(leader, sink)) return;
		// A precision-based polyline; the two-argument convertEntityNode adds no thickness or
		// entity transform.
		Node node = buildNode(leader.toPolyline(getOptions().getPrecision()), leader, sink);
		recordNode(node, leader);
		sink.accept(convertEntityNode(node, leader));
	}

	public void convertSpline(final Spline spline, final Sink sink)
	{
		if (accepts(spline, sink)) return;
		// A null path means the spline could not be evaluated and is only logged.
		final PathCommand cmd = spline.createPath();
		if (cmd != null)
		{
			Node node = buildNode(cmd, spline, sink);
			// Debug mode adds the open control polygon from the control points' x, y and z beside
			// the curve.
			if (showSplineControlPoly)
			{
				final NodeGroup group = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
				group.addChild(node);
				final HomogeneousPoint3D[] controlPoints = spline.getControlPointsCopy();
				final VertexList vertex = this.nodeFactory.newIndexElement(controlPoints.length);
				for (final HomogeneousPoint3D pt : controlPoints)
				{
					vertex.containsCoords(pt.x, pt.y, pt.z);
				}
				group.addChild(vertex);
				recordNode(group, spline);
				sink.accept(convertEntityNode(group, spline, false));
			}
			else
			{
				recordNode(node, spline);
				sink.accept(convertEntityNode(node, spline, false));
			}
		}
		else
		{
			Debug.error("Invalid SPLINE: %0!", spline);
		}
	}

	public void convertTolerance(final MTextEntity tolerance, final Sink sink)
	{
		if (accepts(tolerance, sink)) return;

		convertEntity(tolerance, sink);
	}

	public void convertLink(final ToleranceEntity link, final Sink sink)
	{
		if (accepts(link, sink)) return;
		convertEntity(link, sink);
	}

	public void convertMultiLeader(final Mline group, final Sink sink)
	{
		if (accepts(group, sink)) return;
		// Each element becomes one child; an empty result emits nothing.
		final RichProtoline[] nodes = group.computeElements();
		if (nodes.length > 0)
		{
			final NodeGroup mldNode = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, nodes.length);
			for (final RichProtoline nd : nodes)
			{
				// Filled elements are the background fill of the multiline; its outline is given
				// in the coordinates of the entity.
				if (nd.isFilled())
				{
					// Filled elements are built continuous and always filled, whatever the
					// document's fill mode.
					final PathCommand body = nd.getPath();
					body.buildSegments(ScaledLinetype.CONTINUOUS, Protoline.CIRCLE_SEGMENTS);
					final Node ndNode = this.nodeFactory.newOrderedGroupElement(body, true);
					ndNode.setLineWeight(nd.getLayer());
					mldNode.addChild(ndNode);
				}
				else
				{
					// Same cases as computeClip, with the by-layer-or-block test made on the
					// element; here the pattern scale also includes the document scale, while
					// buildClippedNode receives only the entity scale.
					final double loScale = group.getLtScale();
					ScaledLinetype clip;
					if (!isApplyLineTypes())
						clip = ScaledLinetype.CONTINUOUS;
					else if (LinetypeTableRecord.isEffectiveByLayerOrBlock(nd.getLayer(), group.getLayer()) && loScale != 0.0)
						clip = null;
					else if (loScale == 0.0)
						clip = ScaledLinetype.CONTINUOUS;
					else
					{
						final LayerRecord layer = group.getLayer().layerInDocument(sink.getDocument());
						clip = new ScaledLinetype(LinetypeTableRecord.resolve(nd.getLayer(), layer, LinetypeSource.CONTINUOUS), group.getDocument().getLtScale() * loScale);
					}
					final Node ndNode = buildClippedNode(nd.getPath(), group.getDocument(), clip, true, loScale, sink);
					ndNode.setLineWeight(nd.getLayer());
					mldNode.addChild(ndNode);
				}
			}
			recordNode(mldNode, group);
			// byBlock colour on the group lets the element colours come from the entity.
			mldNode.setColor(Colour.byBlock);
			sink.accept(convertEntityNode(mldNode, group, false));
		}
	}

	public void convertInsertBlock(final TableEntity insert, final Sink sink)
	{
		if (accepts(insert, sink)) return;

		final Block block = insert.getReferencedBlock();
		if (block == null)
			return;
		Transform3D insertTransform = insert.getBlockTransform();
		// A clipped group placed by the table's block transform; the block is converted into it
		// with a plain sink.
		final NodeGroup blockNode = this.nodeFactory.newClippedGroup(insertTransform, 1);

		block.accept(this, createSpaceGroup(blockNode, sink, true));

		recordNode(blockNode, insert);
		sink.accept(convertEntityNode(blockNode, insert));
	}

	public void convertRegionShape(final Hatch regionShape, final Sink sink)
	{
		if (accepts(regionShape, sink)) return;
		Node sub = null;
		// Solid fills use the hatch outline shape filled; pattern fills use the generated pattern
		// lines, capped by the max hatch lines option, unfilled.
		if (regionShape.isSolidFill())
		{
			Shape fill = regionShape.getHatchShape();
			if (fill != null)
			{
				sub = this.nodeFactory.newShapeElement(fill, true);
			}
		}
		else
		{
			Shape border = regionShape.getPatternFillShape(this.options.getMaxHatchLines());
			if (border != null)
				sub = this.nodeFactory.newShapeElement(border, false);
		}

		// optional hatch border and seed visualisation
		if (showHatchBorders)
		{
			// Debug mode: the fill plus an outline of the hatch boundary in layer colour.
			final NodeGroup group = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
			if (sub != null)
				group.addChild(sub);
			Shape hatchBorder = regionShape.getHatchShape();
			if (hatchBorder != null)
			{
				final Path2D builder = ClipUtils.toPath(hatchBorder);
				// optional display of seed points
				if (showHatchSeeds)
				{
					Rectangle2D bounds = builder.getBounds2D();
					// Seed markers are sized from the boundary's larger side.
					double max = Math.max(bounds.getWidth(), bounds.getHeight());
					if (max > 0.0)
					{
						// For a 300 × 150 boundary: max=300, seedSize=10, arrowSize=4; each seed
						// gets a circle of radius 10, a cross, and an arrow tip 10 above it.
						double seedSize = max / 30.0;
						double arrowSize = 0.4 * seedSize;
						final Path2D arrow = ClipUtils.newPath();
						arrow.moveTo(0.0, seedSize);
						arrow.lineTo(-0.25 * arrowSize, seedSize - arrowSize);
						arrow.lineTo(0.25 * arrowSize, seedSize - arrowSize);
						arrow.closePath();
						int index = 0;
						for (ModelEvent pt : regionShape.getSeedPoints())
						{
							// circle around the seed point
							builder.append(new Ellipse2D.Double(pt.getX() - seedSize, pt.getY() - seedSize, 2.0 * seedSize, 2.0 * seedSize), false);
							// horizontal and vertical line through seed point
							builder.moveTo(pt.getX() - seedSize, pt.getY());
							builder.lineTo(pt.getX() + seedSize, pt.getY());
							builder.moveTo(pt.getX(), pt.getY() - seedSize);
							builder.lineTo(pt.getX(), pt.getY() + seedSize);
							index++;
							// The arrow turns by a further 30° for each seed: -30° for the first,
							// -60° for the second.
							builder.append(ClipUtils.transform(arrow, Transforms.translation3DFrom2D((Coords2D) pt).multiply(Transforms.rotation3D(-(index * Math.PI / 6.0)))), false);
						}
					}
				}
				Node hatchBorderNode = this.nodeFactory.newShapeElement(builder, false);
				hatchBorderNode.setColor(Colour.byLayer);
				group.addChild(hatchBorderNode);
				// A pair with Node.NONE and the document's fill mode; transformed is true, so the
				// hatch's thickness and transform apply.
				Node node = this.nodeFactory.newPairElement(group, Node.NONE, isFillMode(regionShape.getDocument()));
				recordNode(node, regionShape);
				sink.accept(convertEntityNode(node, regionShape, true));
			}
		}
		else if (sub != null)
		{
			Node node = this.nodeFactory.newPairElement(sub, Node.NONE, isFillMode(regionShape.getDocument()));
			recordNode(node, regionShape);
			sink.accept(convertEntityNode(node, regionShape, true));
		}
	}

	/**
	 * Builds an image or wipeout node: a placeholder label scaled into the image area, the styled
	 * image element, and an optional wireframe outline.
	 */
	private void drawImageInto(final ImageBase<?> image, final RasterImageDef def, final boolean showWireframe, final Sink sink)
	{
		final Document document = image.getDocument();
		Shape clipShape = image.getClipShape();
		if (clipShape == null)
		{
			// Without a clip shape, clipped images clip to their bounds; unclipped images keep a
			// null clip.
			if (image.isClipped()) clipShape = image.getBounds();
		}
		else
		{
			// map pixel coordinates of the clip shape to image coordinates
			clipShape = ClipUtils.transformedShape(clipShape, Color2.flipTransform(image.getImageSize().getY()));
		}
		// The clip bounds, or the image bounds when there is no clip, decide the label size and
		// whether an image element is made at all.
		final Rectangle2D bounds = clipShape != null ? clipShape.getBounds2D() : image.getBounds().getBounds();
		final Transform3D transform = image.getDefaultTransform();
		final NodeGroup group = this.nodeFactory.newTransformedGroup(transform, 2);

		// Zero-width or zero-height bounds skip the image element; the wireframe can still be
		// drawn.
		if (bounds.getWidth() > 0.0 && bounds.getHeight() > 0.0)
		{
			final NodeGroup imageBody = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
			imageBody.setLayer(document.getDefaultLayer());

			// placeholder text showing the image file name
			final Text body = new Text(document);
			// Height 1 gives a known text size that is rescaled below.
			body.setHeight(1.0);
			body.setText(def.getFileName());

			final NodeGroup imageNode = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 1);
			body.setLayer(document.getDefaultLayer());
			body.setColor(Colour.byBlock);
			// The label goes through this converter's own text path into imageNode.
			body.accept(this, new GroupSink(sink, imageNode, sink.isPlain()));
			final BoundingBoxImpl bb = imageNode.getExtent(Transform3D.IDENTITY, document.getDefaultLayer());
			if (bb.isValid())
			{
				final Point32 extent = bb.getSize();
				if (extent.x > 0.0 && extent.y > 0.0)
				{
					// The label fills 90% of the tighter side: bounds 100 × 50 and label extent 20
					// × 1 give scales 5 and 50, so 0.9 × 5 = 4.5, centred on the bounds.
					double extentScale = Math.min(bounds.getWidth() / extent.x, bounds.getHeight() / extent.y);
					if (extentScale > 0.0)
					{
						imageNode.applyTransform(Transforms.translation3D(bounds.getCenterX(), bounds.getCenterY(), 0.0)
								.multiply(Transforms.uniformScale3D(0.9 * extentScale))
								.multiply(Transforms.inverseTranslation3D(bb.getCenter())));
						// Values set on the label nodes are cleared before the label is placed in
						// the image body.
						clearUserData(imageNode);
						imageNode.setLayer(document.getDefaultLayer());
						imageNode.setColor(Colour.byBlock);
						imageBody.addChild(imageNode);
					}
				}
			}

			// High byte 0x01 gives -2, high byte 0x02 gives the low byte (for example 0x02000080
			// gives 128), and any other value gives -1.
			final int version = image.getClassVersion();
			int opacity;
			// the high byte defines how the low byte is used
			switch (version & 0xff000000)
			{
				case 0x01000000:
					opacity = -2;
					break;
				case 0x02000000:
					opacity = version & 0xff;
					break;
				default:
					opacity = -1;
					break;
			}
			// The styled element gets the definition, the label body, the clip shape, the opacity
			// and the clip flag.
			Node imageNode1 = this.nodeFactory.newStyledShapeElement(def, imageBody, clipShape, opacity, image.isClipped());
			imageNode1.setLayer(document.getDefaultLayer());
			imageNode1.setColor(Colour.byBlock);
			group.addChild(imageNode1);
		}
		// The wireframe uses the clip shape, or the image bounds when there is none.
		if (showWireframe)
		{
			if (clipShape == null)
				clipShape = image.getBounds();
			Node imageNode1 = this.nodeFactory.newShapeElement(clipShape, false);
			imageNode1.setLayer(document.getDefaultLayer());
			imageNode1.setColor(Colour.byBlock);
			group.addChild(imageNode1);
		}
		recordNode(group, image);
		// transformed is false because the group already carries the image's default transform.
		sink.accept(convertEntityNode(group, image, false));
	}

	public void convertRasterImage(final RasterImage image, final Sink sink)
	{
		if (accepts(image, sink)) return;
		final RasterImageDef def = image.getImageDef();
		if (def != null)
		{
			final RasterVariables imageSettings = image.getDocument().getRasterVariables();
			// The frame is drawn only when raster variables exist and their frame display is not
			// NotDisplayed.
			drawImageInto(image, def, imageSettings != null && imageSettings.getFrameDisplay() != DisplayState.NotDisplayed, sink);
		}
		else
		{
			Debug.warn("No image definition for image %0 (IMAGEDEF %1)!", image, image.getImageDef());
		}
	}

	public void convertImageWipeout(final ImageWipeout wipeout, final Sink sink)
	{
		if (accepts(wipeout, sink)) return;
		final RasterImageDef def = wipeout.getImageDef();
		final WipeoutVariables dictionary = wipeout.getDocument().getWipeoutVariables();
		// Wipeout frames follow the wipeout variables in the same way as image frames.
		boolean showWireframe = dictionary != null && dictionary.getFrameDisplay() != DisplayState.NotDisplayed;
		if (def != null)
		{
			drawImageInto(wipeout, def, showWireframe, sink);
		}
		else
		{
			// Without an image definition, the wipeout's clip shape, or else its bounds, becomes a
			// default shape element placed by the wipeout transform.
			Shape shape = wipeout.getClipShape();
			if (shape == null)
				shape = wipeout.getBounds();
			final Node node = this.nodeFactory.newDefaultShapeElement(shape);
			if (!showWireframe)
			{
				node.applyTransform(wipeout.getDefaultTransform());
				recordNode(node, wipeout);
				sink.accept(convertEntityNode(node, wipeout));
			}
			else
			{
				// With the frame on, the shape and an unfilled outline share one group that
				// carries the transform.
				final NodeGroup group = this.nodeFactory.newTransformedGroup(wipeout.getDefaultTransform(), 2);
				group.addChild(node);
				group.addChild(this.nodeFactory.newShapeElement(shape, false));
				recordNode(group, wipeout);
				sink.accept(convertEntityNode(group, wipeout));
			}
		}
	}

	private void convertOleObject(final OleObject<?> oleObject, final Sink sink)
	{
		// Invisible OLE objects are dropped here, before any node is built.
		if (oleObject.isInvisible()) return;
		int opacity;
		final int version = oleObject.getClassVersion();
		// the high byte defines how the low byte is used
		switch (version & 0xff000000)
		{
			// Same opacity rule as for images: high byte 0x01 gives -2, 0x02 gives the low byte,
			// any other value gives -1.
			case 0x01000000:
				opacity = -2;
				break;
			case 0x02000000:
				opacity = version & 0xff;
				break;
			default:
				opacity = -1;
				break;
		}

		final Document document = oleObject.getDocument();
		final NodeGroup imageBody = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
		imageBody.setLayer(document.getDefaultLayer());

		// placeholder text showing the OLE description
		final Text body = new Text(document);
		body.setHeight(1.0);
		body.setText("OLE " + oleObject.getApplication());

		final NodeGroup imageNode = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 1);
		body.setLayer(document.getDefaultLayer());
		body.setColor(Colour.byBlock);
		body.accept(this, new GroupSink(sink, imageNode, sink.isPlain()));
		final Transform3D oleTransform = oleObject.computeTransform();
		final BoundingBoxImpl bb = imageNode.getExtent(Transform3D.IDENTITY, document.getDefaultLayer());
		if (bb.isValid())
		{
			final Point32 extent = bb.getSize();
			if (extent.x > 0.0 && extent.y > 0.0)
			{
				final BoundingBoxImpl boundary = oleObject.createMesh();
				if (boundary.isValid())
				{
					final Point32 dim2d = boundary.getSize();
					double extentScale = Math.min(dim2d.x / extent.x, dim2d.y / extent.y);
					if (extentScale > 0.0)
					{
						Transform3D transform3D = oleTransform.inverse();
						assert transform3D != null;
						imageNode.applyTransform(transform3D.multiply(Transforms.translation3DOf((Coords3D) boundary.getCenter()))
								.multiply(Transforms.uniformScale3D(0.9 * extentScale))
								.multiply(Transforms.inverseTranslation3D(bb.getCenter())));
						clearUserData(imageNode);
						imageNode.setLayer(document.getDefaultLayer());
						imageNode.setColor(Colour.byBlock);
						imageBody.addChild(imageNode);
					}
				}
			}
		}

		// A preview, when present, becomes a styled element placed by the object's transform and
		// added before the outline.
		final Color2 preview = oleObject.getPreview();
		final NodeGroup group;
		if (preview != null)
		{
			group = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
			Node imageNode1 = this.nodeFactory.newStyledElement(preview, null, opacity);
			imageNode1.applyTransform(oleTransform);
			group.addChild(imageNode1);
		}
		else
			group = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 1);
		// The corner outline goes through buildNode, so it gets the object's line type.
		group.addChild(buildNode(oleObject.getCorners(), oleObject, sink));
		recordNode(group, oleObject);
		sink.accept(convertEntityNode(group, oleObject, false));
	}

	public void convertOleFrame(final OleFrame oleFrame, final Sink sink)
	{
		if (accepts(oleFrame, sink)) return;
		convertOleObject(oleFrame, sink);
	}

	public void convertOleEmbed(final OleEmbed oleEmbed, final Sink sink)
	{
		if (accepts(oleEmbed, sink)) return;
		convertOleObject(oleEmbed, sink);
	}

	/**
	 * SubD mesh wireframe: every face becomes a closed vertex loop and every edge a two-point
	 * segment.
	 */
	public void convertWipeoutShape(final SubDMesh subDMesh, final Sink sink)
	{
		if (accepts(subDMesh, sink)) return;
		final List<FaceSet> faces = subDMesh.getFaces();
		final List<SubDMeshEdge> edges = subDMesh.getEdges();
		final NodeGroup group = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, faces.size() + edges.size());
		for (final FaceSet i : faces)
		{
			final Point2[] cs = i.getVertices();
			final VertexList vertex = this.nodeFactory.newIndexElement(cs.length);
			for (final Point2 p : cs)
				vertex.contains(p);
			vertex.reset();
			group.addChild(vertex);
		}
		for (final SubDMeshEdge e : edges)
		{
			final VertexList vertex = this.nodeFactory.newIndexElement(2);
			vertex.contains(e.getStartVertex());
			vertex.contains(e.getEndVertex());
			group.addChild(vertex);
		}
		recordNode(group, subDMesh);
		sink.accept(convertEntityNode(group, subDMesh));
	}

	public void convertTable(final MultiLeader table, final Sink sink)
	{
		if (accepts(table, sink)) return;

		// Table text is built without extrusion: thickness 0 along Z.
		final TextRun clipLayout = table.getTextRun(this.fontProvider);
		final Node clip = clipLayout != null ?
				computeNode(clipLayout, Vec3.UNIT_Z, 0.0) :
				null;

		// Cell content, or null when the table has no block content.
		final Node all = convertTableCells(table.getBlockContent(), sink);
		// pad is the text, the cells, both in one group, or null when the table has neither.
		final Node pad;
		if (clip != null)
		{
			if (all != null)
			{
				final NodeGroup group = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
				group.addChild(clip);
				group.addChild(all);
				pad = group;
			}
			else
			{
				pad = clip;
			}
		}
		else
		{
			pad = all;
		}

		// now the leader lines
		final List<LeaderData> rowData = table.getLeaderData();
		// Leader lines and arrow heads are collected separately so that the style can order them.
		final NodeGroup cells = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
		// One scale for all leader lines: table scale times document scale.
		final double loScale = table.getLtScale() * table.getDocument().getLtScale();
		NodeGroup rowNode = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, rowData.size());
		NodeGroup blockContents = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, rowData.size());
		for (LeaderData data : rowData)
		{
			// Each leader's resolved style is looked up against the table's layer; its line gets
			// the usual computeClip cases, and its extra paths are drawn continuous.
			final LinetypeTableRecord lineTypeRef = data.getResolvedStyle();
			final LinetypeSource lineType = LinetypeTableRecord.resolve(lineTypeRef, table.getLayer().layerInDocument(sink.getDocument()), LinetypeSource.CONTINUOUS);

			// convert the leader line itself
			final Node cellNode = buildClippedNode(data.getLeaderObject(), table.getDocument(),
					computeClip(lineType, LinetypeTableRecord.isEffectiveByLayerOrBlock(lineTypeRef, table.getLayer()), loScale), true, loScale, sink);
			// When line weights are used, the resolved weight is passed to setTransparency on the
			// line, the extra paths and the arrow block.
			if (this.options.isUsingLineWeight())
				cellNode.setTransparency(data.getResolvedWeight());
			cellNode.setColor(data.getResolvedTheme());
			rowNode.addChild(cellNode);

			// convert further paths of the leader line
			for (PathCommand bd : data.getPoints())
			{
				final Node borderNode = buildClippedNode(bd, table.getDocument(), ScaledLinetype.CONTINUOUS, true, loScale, sink);
				if (this.options.isUsingLineWeight())
					borderNode.setTransparency(data.getResolvedWeight());
				borderNode.setColor(data.getResolvedTheme());
				rowNode.addChild(borderNode);
			}

			// convert the arrow head
			final ResultPair result = data.getConfig();
			// Leaders without a config get no arrow head.
			if (result != null)
			{
				final Block block = result.getSecond();
				final Transform3D ts = result.getFirst();
				if (block == null)
				{
					// A leader without an arrow block is drawn with a filled unit arrow placed by
					// the result transform.
					final Shape bullet = Leader.makeArrowShape(0.0, 0.0, 1.0, Angle.ZERO_RADIANS);
					// Without an arrow block, a filled unit arrow is placed by the config
					// transform.
					final Node bulletNode = this.nodeFactory.newShapeElement(bullet, true);
					bulletNode.applyTransform(ts);
					bulletNode.setColor(data.getResolvedTheme());
					blockContents.addChild(bulletNode);
				}
				else
				{
					final NodeGroup blockNode = this.nodeFactory.newTransformedGroup(ts, 1);
					// Arrow blocks are converted into a group placed by the config transform and
					// take the leader's colour and line type.
					block.accept(this, createSpaceGroup(blockNode, sink));
					blockNode.setColor(data.getResolvedTheme());
					if (this.options.isUsingLineWeight())
						blockNode.setTransparency(data.getResolvedWeight());
					blockNode.setLineWeight(lineType);
					blockContents.addChild(blockNode);
				}
			}
		}
		// The style decides whether the arrow heads or the leader lines are drawn on top.
		for (final NodeGroup node : table.getStyle().getDrawOrder().order(blockContents, rowNode))
			cells.addChild(node);
		// include text into the group
		final NodeGroup nodeGroup;
		// Without text or cells, the leader group alone is the result.
		if (pad != null)
		{
			nodeGroup = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 2);
			for (final Node node : table.getStyle().getLeaderOrder().order(pad, cells))
				nodeGroup.addChild(node);
		}
		else
		{
			nodeGroup = cells;
		}
		recordNode(nodeGroup, table);
		sink.accept(convertEntityNode(nodeGroup, table, false));
	}

	/**
	 * Builds the table's content block and its cell texts in one group placed by the content's
	 * block transform; returns null for no content.
	 */
	private Node convertTableCells(final BlockContent content, final Sink sink)
	{
		if (content == null) return null;
		final List<TextRun> cells = content.buildEntities(this.fontProvider);
		final NodeGroup group = this.nodeFactory.newTransformedGroup(content.getBlockTransform(), 1 + cells.size());
		final Block block = content.getBlockData();
		// The content block is converted with a plain sink. Each attribute text is then moved by
		// the block transform, so text and block share one frame.
		block.accept(this, createSpaceGroup(group, sink, true));
		// The same block transform is applied to each cell text so that the text sits in the
		// block's frame.
		final Transform3D blockTransform = block.getTransformOrIdentity();
		for (TextRun cell : cells)
		{
			Node node = computeNode(cell, Vec3.UNIT_Z, 0.0);
			if (node != null)
			{
				node.applyTransform(blockTransform);
				group.addChild(node);
			}
		}
		return group;
	}

	/**
	 * Ray and XLine both become an edge element from position, extent and the infinite flag.
	 */
	private void convertCloud(final SimpleEntity<?> cloud, final Sink sink)
	{
		final Node node = this.nodeFactory.newEdgeElement(cloud.getPosition(), cloud.getExtent(), cloud.isInfinite());
		recordNode(node, cloud);
		sink.accept(convertEntityNode(node, cloud, false));
	}

	public void convertPointCloud(final Ray cloud, final Sink sink)
	{
		if (!accepts(cloud, sink))
		{
			convertCloud(cloud, sink);
		}
	}

	public void convertPointCloudEx(final XLine cloud, final Sink sink)
	{
		if (!accepts(cloud, sink))
		{
			convertCloud(cloud, sink);
		}
	}

	/**
	 * Recursively clears the value on the node and on every child reachable through getChildren.
	 */
	private static void clearUserData(final Node node)
	{
		node.setValue(null);
		final Iterable<Node> children = node.getChildren();
		if (children != null)
		{
			for (final Node child : children)
			{
				clearUserData(child);
			}
		}
	}

	public void convertArrowLeader(final Leader leader, final Sink sink)
	{
		if (accepts(leader, sink)) return;
		final PathCommand path = leader.createEntityShape();
		if (path == null)
			return;
		// Clipped identity group holding the leader path and its optional arrow head; it is
		// recorded before any child is added.
		final NodeGroup group = this.nodeFactory.newClippedGroup(Transform3D.IDENTITY, 2);
		recordNode(group, leader);
		group.addChild(buildNode(path, leader, sink));
		// An arrow needs the arrow-head flag and at least two path vertices, because its placement
		// comes from the path.
		if (leader.hasArrowHead() && path.getVertices().size() >= 2)
		{
			final DimStyleContext arrowHead = leader.getDimStyleContext();
			final Block block = arrowHead.getDimBlock(leader.getDocument());
			if (block == null)
			{
				// Without a dimension block, a filled shape sized by createArrowHead(1.0) is used;
				// a null shape or transform leaves the arrow out.
				final Shape shape = leader.getArrowShape(arrowHead);
				final Transform3D transform = leader.createArrowHead(1.0);
				if (shape != null && transform != null)
				{
					final Node node = this.nodeFactory.newShapeElement(shape, true);
					node.applyTransform(transform);
					recordNode(node, leader);
					group.addChild(convertEntityNode(node, leader, false));
				}
			}
			else
			{
				// With a block, the arrow is that block placed by createArrowHeadFor; a null
				// transform leaves the arrow out.
				final Transform3D transform = leader.createArrowHeadFor(arrowHead);
				if (transform != null)
				{
					final NodeGroup arrowGroup = this.nodeFactory.newTransformedGroup(transform, 1);
					block.accept(this, createSpaceGroup(arrowGroup, sink));
					recordNode(arrowGroup, leader);
					group.addChild(convertEntityNode(arrowGroup, leader, false));
				}
			}
		}
		sink.accept(convertEntityNode(group, leader, false));
	}

	/**
	 * Builds the camera for a viewport, view or configuration. Model views map the target,
	 * direction, twist and view centre. Paper views scale around the view centre. The result is
	 * never plottable.
	 */
	public static Camera createCamera(final Binding viewport)
	{
		final boolean paperSpaceView = viewport.isDisplayable();
		final AwtPoint2D center = new AwtPoint2D(viewport.getCenter());

		// Viewport rectangle centred on its centre: centre (50, 40), width 100 and height 60 give
		// the corners (0, 10) and (100, 70).
		final Rectangle2D.Double boundary = new Rectangle2D.Double(center.x - viewport.getWidth() / 2.0,
				center.y - viewport.getHeight() / 2.0, viewport.getWidth(), viewport.getHeight());
		final EnumFlags<ViewFlag> flags = viewport.getViewMode();
		final boolean clipping = flags.containsAny(new ViewFlag[] { ViewFlag.FrontClipping, ViewFlag.BackClipping });

		// compute view transform
		Transform3D t;
		// Model views move the target to the origin, turn by the view direction, twist, and then
		// shift by the view centre.
		if (!paperSpaceView)
		{
			Transform3D basePaper = Transforms.inverseTranslation3D(viewport.getViewTarget());
			Transform3D ts = Transforms.rotation3D(viewport.getViewTwistAngle().getRadians())
					.multiply(Transforms.axisRotation(viewport.getViewDirection())).multiply(basePaper);
			t = Transforms.inverseTranslation3D((Coords3D) new Point32(viewport.getViewCenter())).multiply(ts);
		}
		else
		{
			// Paper views use the larger ratio: width 200 on view width 100 and height 100 on view
			// height 80 give max(2, 1.25) = 2.
			final double scale = Math.max(viewport.getWidth() / viewport.getViewWidth(), viewport.getHeight() / viewport.getViewHeight());
			t = Transforms.uniformScale3D(scale).multiply(Transforms.inverseTranslation3D((Coords3D) new Point32(viewport.getViewCenter())));
		}
		Camera tmp;
		final Camera camera;
		if (flags.contains(ViewFlag.Perspective))
		{
			// Field of view from the focal length: 50 gives 2·atan(0.36) ≈ 0.691 rad.
			tmp = new PerspectiveModel(boundary, t, 2.0 * Math.atan(18.0 / viewport.getFocalLength()));
			camera = tmp;
		}
		else
		{
			if (clipping)
			{
				// The visible model width follows from the view height and the viewport aspect:
				// view height 80 in a 200 × 100 viewport gives 160.
				tmp = new ClippedProjection(boundary, viewport.getViewHeight() * viewport.getWidth() / viewport.getHeight(), t);
				camera = tmp;
			}
			else
			{
				tmp = new FlatClippedProjection(boundary, viewport.getViewHeight() * viewport.getWidth() / viewport.getHeight(), t);
				camera = tmp;
			}
		}
		camera.setTwoSided(false);
		camera.setDirection(new Point32(0.0, 0.0, 1.0));
		final double target = viewport.getViewTarget().getZ();
		camera.setOrigin(new Vector3(0.0, 0.0, target));
		// A front clip offset is set only when front clipping is on and not at the eye.
		if (flags.containsAll(new ViewFlag[] { ViewFlag.FrontClipping, ViewFlag.FrontClipNotAtEye }))
		{
			camera.setOffset(target + viewport.getFrontClipDistance());
		}
		// The length is always set from the back clip distance, but clipping is enabled only with
		// BackClipping.
		camera.setLength(target + viewport.getBackClipDistance());
		if (flags.contains(ViewFlag.BackClipping))
		{
			camera.setClipEnabled(true);
		}
		return camera;
	}

	public void convertViewport(final Viewport viewport, final Sink sink)
	{
		// Calls EntityFilter's accepts directly, bypassing any override of accepts in a subclass.
		if (super.accepts(viewport, sink)) return;
		// Viewports are handled only during the paper-space phase of visit(Document).
		if (!this.paperSpaceActive) return;
		// Status 0 viewports are skipped when turned off; other statuses are filtered by id.
		if (viewport.getStatus() == 0)
		{
			if (viewport.getViewMode().contains(ViewFlag.ViewportTurnedOff))
			{
				return;
			}
		}
		else
		{
			// Before layouts are processed, viewports with a negative id are skipped. DWG files store
			// no id, so their viewports have id 0.
			if (!this.paperSpaceReady && viewport.getId() < 0)
			{
				return;
			}
		}

		// The active viewport is not drawn; only the first one is kept as pendingViewport.
		if (viewport.isActiveViewport())
		{
			if (this.pendingViewport == null)
				this.pendingViewport = viewport;
			return;
		}

		final Camera cam = createCamera(viewport);

		// Without model space, a viewport has nothing to show and emits nothing.
		if (this.modelSpace == null)
			return;
		final ViewNode vpNode = this.nodeFactory.newLayerElement(viewport.getDescription(),
				this.modelSpace, viewport.getDocument().getDefaultLayer(), cam);
		vpNode.setEntries(viewport.getFrozenLayers());
		if (viewport.isInvisible())
		{
			vpNode.setBorderVisible(false);
		}
		recordNode(vpNode, viewport);
		sink.accept(convertEntityNode(vpNode, viewport));

		// In debug mode, each drawn viewport is also listed as a paper layout under its toString
		// text.
		if (debugLayouts)
		{
			this.paperLayouts.put(viewport.toString(), new NamedSpatialItem(viewport.toString(), vpNode));
		}
	}

	public void convertEntityList(final EntityGroup<?> entity, final Sink sink)
	{
		// Wraps the list in one group so that the caller receives a single node.
		final NodeGroup bg = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, entity.size());
		Sink g2 = createSpaceGroup(bg, sink);
		// Items are cast to AcadEntity, so the group must hold only entities.
		for (final Object i : entity.getItems())
			((AcadEntity<?>) i).accept(this, g2);
		sink.accept(bg);
	}

	public void convertBody(final Region body, final Sink sink)
	{
		if (accepts(body, sink)) return;
		convertDimensionBody(body, sink);
	}

	private void convertDimensionBody(final ModelerGeometry<?> body, final Sink sink)
	{
		try
		{
			// Triangulates the stored modeler data with tolerance 0.01; each triangle becomes a
			// vertex list from its point indices.
			final Triangulation t = body.readStorage().buildTable(new unnamed.NumericTolerance(0.01, false));
			final Triangle[] ts = t.toEntries();
			final Point2[] ps = t.getPoints();
			final NodeGroup ndGroup = this.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, ts.length);
			for (final Triangle tri : ts)
			{
				final int[] ids = tri.getIndices();
				final VertexList vertex = this.nodeFactory.newIndexElement(ids.length);
				for (final int id : ids)
					vertex.contains(ps[id]);
				ndGroup.addChild(vertex);
			}
			recordNode(ndGroup, body);
			sink.accept(convertEntityNode(ndGroup, body));
		}
		catch (final SatException ex)
		{
			// A SatException is logged and nothing is emitted for this body.
			Debug.error("Exception when converting %0: %1", body, ex);
		}
	}

	public void convertBlockInstance(final IdBlockReference blockInstance, final Sink sink)
	{
		if (accepts(blockInstance, sink)) return;
		final Block block = blockInstance.getReferencedBlock();
		if (block != null)
		{
			Transform3D trans = blockInstance.getBlockTransform();
			final NodeGroup blkGroup = this.nodeFactory.newTransformedGroup(trans, 1);
			block.accept(this, createSpaceGroup(blkGroup, sink, true));
			final Viewport vp = blockInstance.getViewport();
			// No viewport gives DEFAULT_SOURCE; otherwise the filter is keyed by the viewport's
			// description.
			final NodeKeyMap<NodeKey, Node> bp;
			if (vp == null)
			{
				bp = DEFAULT_SOURCE;
			}
			else
			{
				String id = vp.getDescription();
				bp = new ViewportFilter(id);
			}
			final Node bNode = this.nodeFactory.newFilteredElement(bp, blkGroup);
			// The inner group is recorded, while the sink receives the filtered wrapper around it.
			recordNode(blkGroup, blockInstance);
			sink.accept(convertEntityNode(bNode, blockInstance));
		}
	}

	public Node getActiveLayoutNode()
	{
		// The view built from the pending viewport takes precedence over the plain paper-space
		// group.
		if (this.paperLayoutNode != null)
			return this.paperLayoutNode;
		else
			return this.paperSpace;
	}

	public Collection<NamedSpatialItem> getLayoutsInOrder()
	{
		// Flattens the tab-order groups into a new list and returns it unmodifiable, so later
		// visits do not change it.
		final LinkedList<NamedSpatialItem> list = new LinkedList<>();
		for (final Collection<NamedSpatialItem> items : this.layoutsByOrder.values())
			list.addAll(items);
		return Collections.unmodifiableCollection(list);
	}

	public Collection<NamedSpatialItem> getViewportConfigurations()
	{
		// Returns the live values view of the map, sorted by name ignoring case; a later
		// visit(Document) clears and refills it.
		return this.viewportConfigurations.values();
	}

	public Collection<NamedSpatialItem> getNamedViews()
	{
		return this.namedViews.values();
	}

	public Collection<NamedSpatialItem> getPaperLayouts()
	{
		return this.paperLayouts.values();
	}

	public NamedSpatialItem getDefaultLayout()
	{
		return this.defaultLayout;
	}

	/**
	 * Each visit overload casts its argument to Sink and routes the entity to the matching convert
	 * method; a non-Sink argument throws ClassCastException.
	 */
	@Override
	public void visit(XLine entity, Object p)
	{
		convertPointCloudEx(entity, (Sink) p);
	}

	@Override
	public void visit(Ray entity, Object p)
	{
		convertPointCloud(entity, (Sink) p);
	}

	@Override
	public void visit(MultiLeader entity, Object p)
	{
		convertTable(entity, (Sink) p);
	}

	@Override
	public void visit(SubDMesh subDMesh, Object p)
	{
		convertWipeoutShape(subDMesh, (Sink) p);
	}

	@Override
	public void visit(OleEmbed oleObject, Object p)
	{
		convertOleEmbed(oleObject, (Sink) p);
	}

	@Override
	public void visit(OleFrame oleObject, Object p)
	{
		convertOleFrame(oleObject, (Sink) p);
	}

	@Override
	public void visit(IdBlockReference blockInstance, Object p)
	{
		convertBlockInstance(blockInstance, (Sink) p);
	}

	@Override
	public void visit(ImageWipeout wipeout, Object p)
	{
		convertImageWipeout(wipeout, (Sink) p);
	}

	@Override
	public void visit(RasterImage image, Object p)
	{
		convertRasterImage(image, (Sink) p);
	}

	@Override
	public void visit(TableEntity entity, Object p)
	{
		convertInsertBlock(entity, (Sink) p);
	}

	@Override
	public void visit(Mline entity, Object p)
	{
		convertMultiLeader(entity, (Sink) p);
	}

	@Override
	public void visit(ToleranceEntity entity, Object p)
	{
		convertLink(entity, (Sink) p);
	}

	@Override
	public void visit(Region body, Object p)
	{
		convertBody(body, (Sink) p);
	}

	@Override
	public void visit(Viewport entity, Object p)
	{
		convertViewport(entity, (Sink) p);
	}

	@Override
	public void visit(Leader leader, Object p)
	{
		convertArrowLeader(leader, (Sink) p);
	}

	@Override
	public void visit(Hatch entity, Object p)
	{
		convertRegionShape(entity, (Sink) p);
	}

	@Override
	public void visit(MTextEntity entity, Object p)
	{
		convertTolerance(entity, (Sink) p);
	}

	@Override
	public void visit(Spline spline, Object p)
	{
		convertSpline(spline, (Sink) p);
	}

	@Override
	public void visit(Ellipse leader, Object p)
	{
		convertLeader(leader, (Sink) p);
	}

	@Override
	public void visit(LwPolyline polyline, Object p)
	{
		convertPolyline(polyline, (Sink) p);
	}

	/**
	 * Fallback for entity types without their own overload; it goes to the proxy-graphics path.
	 */
	@Override
	public void visit(AcadEntity entity, Object p)
	{
		convertUnknownEntity(entity, (Sink) p);
	}

	@Override
	public void visit(Attribute entity, Object p)
	{
		convertAttributeEntity(entity, (Sink) p);
	}

	@Override
	public void visit(AttributeDefinition entity, Object p)
	{
		convertAttributeDefinition(entity, (Sink) p);
	}

	@Override
	public void visit(Trace entity, Object p)
	{
		convertSolid2D(entity, (Sink) p);
	}

	@Override
	public void visit(Text entity, Object p)
	{
		convertText(entity, (Sink) p);
	}

	@Override
	public void visit(SolidEntity entity, Object p)
	{
		convertTrace(entity, (Sink) p);
	}

	@Override
	public void visit(ShapeSymbol shape, Object p)
	{
		convertShape(shape, (Sink) p);
	}

	@Override
	public void visit(PolyFaceMesh pfmesh, Object p)
	{
		convertHatchPaths(pfmesh, (Sink) p);
	}

	@Override
	public void visit(PolygonMesh pmesh, Object p)
	{
		convertMeshGrid(pmesh, (Sink) p);
	}

	@Override
	public void visit(Polyline3d entity, Object p)
	{
		convertMText(entity, (Sink) p);
	}

	@Override
	public void visit(Polyline2d entity, Object p)
	{
		convertAttribute(entity, (Sink) p);
	}

	@Override
	public void visit(PointEntity entity, Object p)
	{
		convertHatch(entity, (Sink) p);
	}

	@Override
	public void visit(Line entity, Object p)
	{
		convertXLine(entity, (Sink) p);
	}

	@Override
	public void visit(MultiInsert array, Object p)
	{
		convertArray(array, (Sink) p);
	}

	@Override
	public void visit(Dimension entity, Object p)
	{
		convertDimension(entity, (Sink) p);
	}

	@Override
	public void visit(CircleEntity entity, Object p)
	{
		convertArc(entity, (Sink) p);
	}

	@Override
	public void visit(Block block, Object p)
	{
		convertBlockRef(block, (Sink) p);
	}

	@Override
	public void visit(Arc entity, Object p)
	{
		convertSolid(entity, (Sink) p);
	}

	@Override
	public void visit(Face3d polyface, Object p)
	{
		convertPolyface(polyface, (Sink) p);
	}
}
