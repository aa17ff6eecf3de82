package de.torrino.ac.model.standard.spatial;

import de.torrino.autocad.Document;
import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.ScaledLinetype;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.PathCommand;
import de.torrino.ac.database.Protoline;
import de.torrino.ac.database.TextEntity;
import de.torrino.ac.database.Text;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.LinetypeSource;
import de.torrino.util.debug.Debug;

import java.util.List;
import java.util.Stack;

import unnamed.AffineTransform3D;
import unnamed.Angle;
import unnamed.ArcGeometry;
import unnamed.CircleGeometry;
import unnamed.Clip;
import unnamed.EntityVisitor;
import unnamed.MeshProxy;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.ShellEdgeBase;
import unnamed.ShellObject;
import unnamed.Transform3D;
import unnamed.Vec3;

/**
 * Converts the proxy graphics of an entity the converter does not know into nodes.
 * <p>
 * The commands of the proxy graphics change a current state (colour, layer, line type, line
 * weight, line type scale, thickness, fill) which starts with the entity's own values, and push
 * and pop transforms. Each drawing command adds its nodes to the sink of the innermost pushed
 * transform; all nodes are registered for the entity, so picking them finds the entity.
 */
class ProxyConverter implements EntityVisitor
{
	private final SpatialModelConverter converter;
	private final AcadEntity<?> entity;
	private final Document document;
	/** The sinks of the pushed transforms, the entity's sink at the bottom. */
	private final Stack<Sink> sinks = new Stack<>();
	private Colour colour;
	private LayerRecord layer;
	private LinetypeTableRecord lineType;
	private short lineWeight;
	private double lineTypeScale;
	private double thickness;
	private boolean filled;

	/**
	 * @param converter the converter whose settings and node factory are used
	 * @param entity    the entity whose proxy graphics are converted
	 * @param sink      the sink receiving the nodes
	 */
	ProxyConverter(final SpatialModelConverter converter, final AcadEntity<?> entity, final Sink sink)
	{
		this.converter = converter;
		this.entity = entity;
		this.document = entity.getDocument();
		// The entity's own sink sits at the bottom; visitEnd never pops it, so sink() always has a
		// current sink.
		this.sinks.push(sink);
		this.colour = entity.getResolvedColor();
		this.layer = entity.getLayer();
		this.lineType = entity.getLineType();
		this.lineWeight = entity.getLineWeight();
		this.lineTypeScale = entity.getLtScale();
		this.thickness = entity.getThickness();
		// Fill starts off whatever the entity is; only a fill command turns it on.
		this.filled = false;
	}

	private Sink sink()
	{
		return this.sinks.peek();
	}

	/**
	 * Registers the node for the entity and gives it the current state, then hands it to the
	 * current sink. Line type and line weight are given only where the converter applies them.
	 */
	private void add(final Node node)
	{
		// A null node adds nothing, so callers may pass a builder's result straight in.
		if (node == null)
			return;
		// The node is recorded before it reaches the sink, so picking it finds the entity.
		this.converter.recordNode(node, this.entity);
		node.setLayer(this.layer);
		node.setColor(this.colour);
		if (this.converter.options.isUsingLinestyles())
			node.setLineWeight(this.lineType);
		if (this.converter.options.isUsingLineWeight())
			node.setTransparency(this.lineWeight);
		sink().accept(node);
	}

	/**
	 * Creates the node of a line with the current line type and line type scale.
	 */
	private Node buildLine(final Protoline line)
	{
		// The effective scale is the current scale times the drawing's global scale, e.g. 0.5 × 2
		// = 1.0.
		final double loScale = this.lineTypeScale * this.document.getLtScale();
		// The layer is resolved in this document before a line type given by layer or block is
		// looked up; with none, CONTINUOUS is used.
		final LayerRecord effectiveLayer = this.layer.layerInDocument(this.document);
		final ScaledLinetype clip = this.converter.computeClip(this.lineType.resolve(effectiveLayer, LinetypeSource.CONTINUOUS),
				LinetypeTableRecord.isEffectiveByLayerOrBlock(this.lineType, this.layer), loScale);
		return this.converter.buildClippedNode(line, this.document, clip, true, loScale, sink());
	}

	/**
	 * Circles and arcs are extruded by the current thickness along their normal.
	 */
	private void addCurve(final CircleGeometry curve)
	{
		// The curve is tessellated at the converter's precision in its own plane.
		Node node = buildLine(curve.tessellate(this.converter.options.getPrecision()));
		// Extruding along the local z axis before the curve's transform makes the thickness follow
		// the curve's normal; the other order would extrude along world z.
		if (this.thickness != 0.0)
			node = node.snapTo(this.thickness, Vec3.UNIT_Z, this.converter.nodeFactory);
		node.applyTransform(curve.getTransform());
		add(node);
	}

	private static PathCommand toPath(final List<Point2> points, final boolean closed)
	{
		final PathCommand path = new PathCommand(points.size());
		for (final Point2 p : points)
			path.addPoint(p);
		if (closed)
			path.close();
		return path;
	}

	/**
	 * Draws the visible edges of a mesh or shell, each in its own colour and layer where the
	 * edge overrides the current ones.
	 */
	private void addEdges(final Iterable<? extends ShellEdgeBase> edges)
	{
		final NodeGroup group = this.converter.nodeFactory.newTransformedGroup(Transform3D.IDENTITY, 16);
		int count = 0;
		for (final ShellEdgeBase edge : edges)
		{
			// Invisible edges are skipped; if no edge is visible, no group is added at all.
			if (!edge.isVisible())
				continue;
			final VertexList line = this.converter.nodeFactory.newIndexElement(2);
			line.contains(edge.getStartVertex());
			line.contains(edge.getEndVertex());
			// An edge keeps the current layer and colour unless it sets its own.
			line.setLayer(edge.layerOrDefault(this.layer));
			line.setColor(edge.colorOrDefault(this.colour));
			group.addChild(line);
			count++;
		}
		if (count > 0)
			add(group);
	}

	/**
	 * Lays out a text with the given style at the origin of its own plane and places it at the
	 * start point, with the x axis along the direction and the z axis along the normal.
	 */
	private void addText(final String text, final TextStyle style, final Point2 start, final Vec3 normal, final Vec3 direction,
			final double height, final double widthFactor, final Angle oblique)
	{
		// The text is set up as a Text entity with the current layer and colour, so it is laid out
		// like a drawing's own text.
		final Text textEntity = new Text(this.document);
		textEntity.setStyle(style);
		textEntity.setText(text);
		textEntity.setHeight(height);
		textEntity.setAspectRatio(widthFactor);
		textEntity.setSlant(oblique);
		textEntity.setLayer(this.layer);
		textEntity.setColor(this.colour);
		// The text is laid out at the origin of its own plane, extruded by the current thickness.
		final Node node = this.converter.computeNode(textEntity.createFont(this.converter.fontProvider), Vec3.UNIT_Z, this.thickness);
		if (node == null)
			return;
		final Vec3 axisX = direction.normalize();
		final Vec3 axisZ = normal.normalize();
		// Z × X completes a right-handed frame; with direction (1,0,0) and normal (0,0,1), Y is
		// (0,1,0) and the rotation is the identity.
		final Vec3 axisY = axisZ.cross(axisX).normalize();
		// The columns of the matrix are the axes and the last column is the start point.
		node.applyTransform(new AffineTransform3D(
				axisX.getX(), axisY.getX(), axisZ.getX(), start.getX(),
				axisX.getY(), axisY.getY(), axisZ.getY(), start.getY(),
				axisX.getZ(), axisY.getZ(), axisZ.getZ(), start.getZ()));
		add(node);
	}

	/**
	 * @return the drawing's text style using the given font and big font, else its standard style
	 */
	private TextStyle findStyle(final String fontName, final String bigFontName)
	{
		// An empty big font name counts as none, so it matches only a style without a big font.
		final String bigFont = bigFontName == null || bigFontName.isEmpty() ? null : bigFontName;
		for (final List<TextStyle> styles : this.document.getTextStyleList().values())
		{
			for (final TextStyle style : styles)
			{
				final String styleBigFont = style.getBigFontName();
				// Font names are compared ignoring case, and the first style in list order wins.
				if (fontName.equalsIgnoreCase(style.getFontName())
						&& (bigFont == null ? styleBigFont == null : bigFont.equalsIgnoreCase(styleBigFont)))
					return style;
			}
		}
		return this.document.getStandardStyle();
	}

	// === Drawing commands

	@Override
	public void visit(final Clip o)
	{
		// The extents of the graphics: the nodes give their own bounds.
	}

	@Override
	public void visit(final CircleGeometry o)
	{
		addCurve(o);
	}

	@Override
	public void visit(final ArcGeometry o)
	{
		addCurve(o);
	}

	@Override
	public void visitPoints(final List<Point2> points)
	{
		// A point list is drawn as an open line.
		add(buildLine(toPath(points, false)));
	}

	/**
	 * A polygon is closed; while fill is on it is drawn as a filled area in the drawing's fill
	 * mode.
	 */
	@Override
	public void visitSpline(final List<Point2> points)
	{
		if (this.filled)
		{
			final VertexList polygon = this.converter.nodeFactory.newIndexedRangeElement(points.size(),
					SpatialModelConverter.isFillMode(this.document));
			for (final Point2 p : points)
				polygon.contains(p);
			add(polygon);
		}
		else
		{
			add(buildLine(toPath(points, true)));
		}
	}

	@Override
	public void visit(final MeshProxy o)
	{
		addEdges(o.getEdges());
	}

	@Override
	public void visit(final ShellObject o)
	{
		addEdges(o.getEdges());
	}

	/**
	 * Text in the drawing's standard style.
	 */
	@Override
	public void visitText(final String text, final Point2 position, final Vec3 wcsRotation, final Vec3 wcsDirection, final double height,
			final double widthFactor, final Angle oblique)
	{
		addText(text, this.document.getStandardStyle(), position, wcsRotation, wcsDirection, height, widthFactor, oblique);
	}

	/**
	 * Text in the style that uses the given fonts; a raw text is shown as it is, without its
	 * control codes being interpreted.
	 */
	@Override
	public void visitAnnotation(final String text, final boolean wrap, final Point2 position, final Vec3 wcsRotation, final Vec3 wcsDirection,
			final double height, final double widthFactor, final Angle oblique, final Vec3 plane, final String styleName, final String typeFace)
	{
		addText(wrap ? TextEntity.escape(text) : text, findStyle(styleName, typeFace), position, wcsRotation, wcsDirection, height,
				widthFactor, oblique);
	}

	@Override
	public void visitXLine(final Point2 point, final Vec3 vector)
	{
		add(this.converter.nodeFactory.newEdgeElement(point, vector, true));
	}

	@Override
	public void visitRay(final Point2 point, final Vec3 vector)
	{
		add(this.converter.nodeFactory.newEdgeElement(point, vector, false));
	}

	/**
	 * The polyline takes the current layer, line type scale, line weight, colour and line type
	 * and is converted like a drawing's own.
	 */
	@Override
	public void visit(final LwPolyline o)
	{
		// The polyline itself is changed to the current state before it is converted.
		o.setLayer(this.layer);
		o.setLtScale(this.lineTypeScale);
		o.setLineWeight(this.lineWeight);
		o.setColor(this.colour);
		o.setLineType(this.lineType);
		// The converter hands it to the current sink, not through add().
		this.converter.convertPolyline(o, sink());
	}

	// === State commands

	@Override
	public void visit(final Colour o)
	{
		this.colour = o;
	}

	/**
	 * No layer means the entity's own.
	 */
	@Override
	public void visit(final LayerRecord o)
	{
		// A null layer returns to the entity's layer, not to the one set before.
		this.layer = o != null ? o : this.entity.getLayer();
	}

	/**
	 * No line type means the entity's own.
	 */
	@Override
	public void visit(final LinetypeTableRecord o)
	{
		this.lineType = o != null ? o : this.entity.getLineType();
	}

	@Override
	public void visit(final int o)
	{
		// Markers (subentity ids for selection) have no meaning in the model.
	}

	@Override
	public void visit(final boolean o)
	{
		// Fill only affects polygons that come after it.
		this.filled = o;
	}

	@Override
	public void visit(final short o)
	{
		this.lineWeight = o;
	}

	@Override
	public void visit(final double o)
	{
		this.lineTypeScale = o;
	}

	@Override
	public void visitWidth(final double width)
	{
		// The width sets the thickness used by later circles, arcs and texts.
		this.thickness = width;
	}

	@Override
	public void visit(final Vec3 plane, final Point2 clipBBox, final List<ModelEvent> clip, final Transform3D matrix, final Transform3D iMatrix,
			final Double thisF, final Double backF)
	{
		// Clipping is not applied, so pushing and popping a clip leaves the transforms alone.
		Debug.warn("Cannot handle spatial filtering in proxy graphics yet!");
	}

	@Override
	public void visitStart()
	{
		// End of a clip that was not applied.
	}

	/**
	 * The following nodes go into a group with this transform, inside the current one.
	 */
	@Override
	public void visit(final Transform3D data)
	{
		final NodeGroup group = this.converter.nodeFactory.newTransformedGroup(data, 8);
		// The group goes into the enclosing sink first, so its transform nests inside the current
		// one.
		sink().accept(group);
		// sink() is evaluated before the push, so the new sink wraps the group within the
		// enclosing sink; it stays current until visitEnd.
		this.sinks.push(this.converter.createSpaceGroup(group, sink()));
	}

	@Override
	public void visitEnd()
	{
		// The entity's own sink stays even if there are more pops than pushes.
		if (this.sinks.size() > 1)
			this.sinks.pop();
	}

	@Override
	public void visit(final Material o)
	{
		// Materials have no meaning in the wire and surface model.
	}
}
