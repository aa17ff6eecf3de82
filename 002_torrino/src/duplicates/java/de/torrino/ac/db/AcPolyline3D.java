/*
 * Models a 3D polyline entity whose vertices are plain, spline-control or spline-fit points, told
 * apart only by their type flags. A listener on the vertex collection keeps each vertex's owner
 * equal to the polyline that holds it. When DXF is read, a factory creates the VERTEX and SEQEND
 * sub-entities. Writing emits the polyline header group codes, then the vertices, then the
 * sequence end. Conversions to a plain point chain do one of three things: reuse the stored fit
 * vertices, sample a NURBS curve built from the control vertices, or fall back to every
 * non-control vertex.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.Accuracy;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.ListPolyline3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.nurbs.BasicNurbsCurve;
import de.torrino.geom.nurbs.CurveFitAlgorithm;
import de.torrino.geom.nurbs.FitAccuracy;
import de.torrino.geom.nurbs.NonRationalControlPolygon3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.List;
import java.util.function.Predicate;

public class AcPolyline3D extends AcSmoothablePolyline<AcPolyline3D, AcPolyline3D.Vertex, IPoint3D> implements LinearPolyline {
	public static final String AUTOCAD_CLASS_NAME = "AcDb3dPolyline";

	/**
	 * Selects vertices flagged as spline control points; shared by getControlVertices and
	 * getControlVertices3D so both filter identically.
	 */
	@NotNull
	public static final Predicate1<Vertex> CONTROL_CHECKER = Vertex::isControl;

	@NotNull
	public static final Predicate1<Vertex> FIT_CHECKER = Vertex::isSplineFit;

	/**
	 * Complement of CONTROL_CHECKER, so it keeps both plain vertices and spline-fit vertices.
	 */
	@NotNull
	public static final Predicate1<Vertex> NON_CONTROL_CHECKER = v -> !v.isControl();

	/**
	 * Sub-entity factory passed to the superclass. A name other than VERTEX or SEQEND makes
	 * createEntity throw AcRuntimeException instead of returning null, so isSupportedEntity is the
	 * non-throwing way to test a name first.
	 */
	private static final EntityFactory FACTORY = new EntityFactory() {
		@Override
		@NotNull
		public AcEntity<?> createEntity(@NotNull Drawing targetDrawing, @NotNull final String entityClass) {
			switch (entityClass) {
				case "VERTEX":
					return new Vertex(targetDrawing);
				case "SEQEND":
					return new AcSeqEnd(targetDrawing);
				default:
					throw new AcRuntimeException("err!UnexpectedEntity4Polyline", entityClass);
			}
		}

		@Override
		public boolean isSupportedEntity(@NotNull String entityClass) {
			switch (entityClass) {
				case "VERTEX":
				case "SEQEND":
					return true;
				default:
					return false;
			}
		}
	};


	/**
	 * Makes ownership follow membership: an added vertex gets this polyline as owner, a removed
	 * one gets null, and a replacement takes ownership from the vertex it replaces. getMarker
	 * returns this polyline.
	 */
	private void initConnector() {
		vertices.addObjectCollectionListener(new AcObjectCollectionListener<Vertex>() {
			@Override
			public void objectAdded(@NotNull AcObjectSet<? extends Vertex> set, @NotNull Vertex object) {
				object.setOwner(AcPolyline3D.this);
			}

			@Override
			public void objectRemoved(@NotNull AcObjectSet<? extends Vertex> set, @NotNull Vertex object) {
				object.setOwner(null);
			}

			@Override
			public void objectReplaced(@NotNull AcObjectSet<? extends Vertex> set, @NotNull Vertex object, @NotNull Vertex replacement) {
				object.setOwner(null);
				replacement.setOwner(AcPolyline3D.this);
			}

			@Override
			@NotNull
			public Object getMarker() {
				return AcPolyline3D.this;
			}
		});
	}

	public AcPolyline3D(@NotNull Drawing targetDrawing) {
		super(targetDrawing, TypeFlags.THREE_DIMENSIONAL, FACTORY);
		// Runs after super, once the inherited vertex collection exists; every constructor chains
		// through here, so the listener is installed before any vertex is added.
		initConnector();
	}

	AcPolyline3D(@NotNull final ProtoPolyline preparedPolyline, @NotNull DxfReadState readState) throws AcException {
		this(preparedPolyline.getDrawing());
		// Replay happens after this() has installed the owner listener, so vertices restored from
		// the DXF read also get this polyline as owner.
		preparedPolyline.replayTo(this, readState);
	}

	@NotNull
	@Override
	protected AcPolyline3D create(@NotNull Drawing targetDrawing) {
		return new AcPolyline3D(targetDrawing);
	}


	@Override
	public boolean isClosed() {
		return getTypeFlags().isSet(TypeFlags.Closed);
	}

	public void setClosed(final boolean isClosed) {
		setTypeFlags(getTypeFlags().setTo(TypeFlags.Closed, isClosed));
	}

	@Override
	public boolean isUsingContinuousLineType() {
		return getTypeFlags().isSet(TypeFlags.ContinuousLineType);
	}

	public void setUsingContinuousLineType(final boolean usingContinuousLineType) {
		setTypeFlags(getTypeFlags().setTo(TypeFlags.ContinuousLineType, usingContinuousLineType));
	}

	@NotNull
	public ProtoLine3D getProtoLine() {
		// Takes every vertex except spline control points, which gives plain and fit vertices in
		// collection order; closing depends only on the Closed flag.
		ProtoLine3D result = new ProtoLine3D(vertices.getNrOfEntities());
		for (Vertex vertex : vertices) {
			if (vertex.getTypeFlags().isSet(AcVertex.TypeFlags.SplineControl)) continue;
			result.addVertex(vertex);
		}
		if (getTypeFlags().isSet(TypeFlags.Closed)) {
			result.close();
		}
		return result;
	}

	@Override
	public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
		// The order of the group codes is kept as written: preamble, subclass marker, header
		// codes, smoothing, extended data, then the VERTEX entities and the SEQEND.
		writePreamble(writer);

		writeSubclassMarker(writer, getMainAutocadClassName());

		// 0/66 - Vertex follows
		writer.write(66, true);

		// 10/20/30:
		writer.write(10, IPoint3D.ZERO);

		// 70/0
		writer.writeInt16(70, getTypeFlags().getBitMask().low32());

		writeSmoothing(writer);

		writeEEDAndUnknownEmbeddedObjects(writer);

		writeVertices(writer);

		writeSeqEnd(writer);
	}

	@NotNull
	public List<Vertex> getControlVertices() {
		return Types.filter(vertices, CONTROL_CHECKER);
	}

	@NotNull
	public List<Vertex> getFitVertices() {
		// Same result as filtering with FIT_CHECKER, reached through the general predicate
		// overload.
		return getVertices(FIT_CHECKER);
	}

	@NotNull
	public List<Vertex> getNonControlVertices() {
		return Types.filter(vertices, NON_CONTROL_CHECKER);
	}

	@NotNull
	public List<Vertex> getVertices(@NotNull final Predicate<Vertex> checker) {
		return Types.filter(vertices, checker);
	}

	@Override
	public void accept(@NotNull AcEntityVisitor visitor) {
		visitor.visit(this);
	}

	@Deprecated
	@NotNull
	public ListPolyline3D getPolyline(@NotNull Accuracy accuracy) {
		// A spline whose control vertices form a curve is sampled with the given accuracy plus a
		// second relative accuracy of 0.001. Otherwise, or when the curve is null, the non-control
		// vertices are used as they are. Unlike toPolyline, the sampled points are not trimmed
		// when the polyline is closed.
		if (isSpline()) {
			final BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> nurbsCurve = toNurbsCurve3D();
			if (nurbsCurve != null) {
				Indexable<IPoint3D> fitPoints = nurbsCurve.calcFitPoints(
						accuracy,
						Accuracy.relative(0.001));
				return new ListPolyline3D(isClosed(), fitPoints);
			}
		}
		return new ListPolyline3D(getNonControlVertices(), isClosed());
	}

	@Nullable
	public ListPolyline3D nurbsToPolyline(@Nullable FitAccuracy accuracy) {
		final BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> nurbsCurve = toNurbsCurve3D();
		if (nurbsCurve != null) {
			if (accuracy == null) {
				// If no accuracy is given, the header's current spline segment count is used as
				// the sampling density.
				accuracy = new FitAccuracy(getDrawing().requireHeader().getCurrentSplineSegments());
			}

			final Indexable<IPoint3D> fitPoints = nurbsCurve.calcFitPoints3D(accuracy);
			if (!fitPoints.isEmpty()) {
				if (isClosed()) {
					// A closed curve drops its last sampled point and relies on the closed flag to
					// join the ends again.
					return new ListPolyline3D(fitPoints.headSet(-1), true);
				} else {
					return new ListPolyline3D(fitPoints);
				}
			}
		}
		return null;
	}

	@NotNull
	public ListPolyline3D toPolyline(@Nullable FitAccuracy accuracy) {
		// Chooses among three sources of points: stored fit vertices (fast path), freshly sampled
		// NURBS points, or the non-control vertices of an unsmoothed polyline.
		boolean isClosed = isClosed();
		if (isSpline()) {
			int degree = getSmoothingType().getDegree();

			final short curveSegments = getDrawing().requireHeader().getCurrentSplineSegments();
			if (accuracy == null) {
				accuracy = new FitAccuracy(curveSegments);
			}
			// The fast path applies only when fast fitting was asked for at the header's segment
			// density. The stored fit vertices are then reused if their count matches one run of
			// samples per span. Example: an open cubic with 6 control vertices and 8 segments has
			// 6-3=3 spans and needs 25 fit points, since 25%8==1 and 25/8==3. Closed, it has 4
			// spans and needs 32 points.
			if (accuracy.isFast() && accuracy.getPointsPerSegment() == curveSegments) {
				int nrOfFitPoints = getFitVertices().size();
				if (nrOfFitPoints % curveSegments == (isClosed ? 0 : 1)) {
					int nrOfSegments = getControlVertices().size() - degree;
					if (isClosed) {
						++nrOfSegments;
					}
					if ((nrOfFitPoints / curveSegments) == nrOfSegments) {
						return new ListPolyline3D(getFitVertices(), isClosed);
					}
				}
			}

			// This branch is reached when the stored fit vertices don't match the expected layout,
			// or when the accuracy differs. The curve is then resampled from the control vertices.
			final BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> nurbsCurve = toNurbsCurve3D();
			if (nurbsCurve != null) {
				Indexable<IPoint3D> fitPoints = nurbsCurve.calcFitPoints3D(accuracy);
				if (isClosed) {
					fitPoints = fitPoints.headSet(-1);
				}
				return new ListPolyline3D(isClosed, fitPoints);
			} else {
				// When the control vertices don't make a valid curve, the error is logged and the
				// stored fit vertices, whatever their count, are used instead.
				Debug.error("%0 defines a broken NURBS curve!", this);
				return new ListPolyline3D(getFitVertices(), isClosed);
			}
		}
		// A non-spline polyline keeps both plain and fit vertices, skipping only control points.
		return new ListPolyline3D(getStandardVertices3D(), isClosed);
	}

	@Deprecated
	@NotNull
	public ProtoLine3D createProtoLine(int splineSegments) {
		// For splines, only the stored fit vertices are used; for other polylines, every vertex
		// except control points.
		if (isSpline()) {
			return ProtoLine3D.createProtoLine(getFitVertices(), isClosed());
		}
		return ProtoLine3D.createProtoLine(getNonControlVertices(), isClosed());
	}

	@Deprecated
	@NotNull
	public ProtoLine3D createProtoLine(@NotNull Accuracy accuracy) {
		// A relative accuracy is made absolute against the length of the bounding box diagonal. An
		// invalid box, as for a polyline without usable points, yields an empty ProtoLine3D.
		if (!accuracy.isAbsolute()) {
			final Bounds3D bounds = getBoundingBox();
			if (!bounds.isValid()) {
				return new ProtoLine3D();
			}
			accuracy = accuracy.asAbsolute(bounds.getExtent().length());
		}
		if (isSpline()) {
			final BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> nurbsCurve = toNurbsCurve3D();
			if (nurbsCurve != null) {
				final Indexable<IPoint3D> fitPoints = nurbsCurve.calcFitPoints(CurveFitAlgorithm.ForwardDifferences,
						new FitAccuracy(accuracy, Accuracy.relative(0.001)));
				final Drawing drawing = getDrawing();
				// Each sampled point is wrapped in a new Vertex bound to this drawing; these
				// vertices are only handed to the ProtoLine3D.
				return ProtoLine3D.createProtoLine(Types.map(fitPoints, point -> new Vertex(drawing, point)), isClosed());
			}
		}
		return ProtoLine3D.createProtoLine(getNonControlVertices(), isClosed());
	}

	@Override
	public void translate(double dx, double dy, double dz) throws AcException {
		// Translation moves each vertex in turn, because the polyline's own header point is not
		// geometry.
		for (Vertex vertex : vertices) {
			vertex.translate(dx, dy, dz);
		}
	}

	@Override
	protected Vertex asVertex(@NotNull AcEntity<?> entity) {
		return entity.as(Vertex.class);
	}

	@NotNull
	@Override
	public EntityFactory getEntityFactory() {
		return FACTORY;
	}

	@Nullable
	@Override
	public String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	/**
	 * Adds a vertex to this polyline.
	 */
	@NotNull
	public Vertex addVertex(double x, double y, double z) {
		return addVertex(new ImmutablePoint3D(x, y, z));
	}

	/**
	 * Adds a vertex to this polyline.
	 */
	@NotNull
	public Vertex addVertex(@NotNull final IPoint3D position) {
		// The new vertex carries only the default Polyline3D flag, so the filters treat it as a
		// plain vertex.
		final Vertex newVertex = new Vertex(getDrawing(), position);
		addVertex(newVertex);
		return newVertex;
	}

	/**
	 * Adds vertices to this polyline.
	 */
	public void addVertices(@NotNull final Iterable<? extends IPoint3D> stream) {
		for (IPoint3D position : stream) {
			addVertex(position);
		}
	}

	/**
	 * Adds vertices to this polyline.
	 */
	public void addVertices(@NotNull IPoint3D... vertices) {
		addVertices(Types.asList(vertices));
	}

	/**
	 * Adds a control point to this polyline.
	 */
	@NotNull
	public Vertex addControlVertex(double x, double y, double z) {
		return addControlVertex(new ImmutablePoint3D(x, y, z));
	}

	/**
	 * Adds a control point to this polyline.
	 */
	@NotNull
	public Vertex addControlVertex(@NotNull final IPoint3D position) {
		final Vertex newVertex = new Vertex(getDrawing(), position);
		// The control flag is set before the vertex is added, so it already counts as a control
		// point when the collection listeners see it.
		newVertex.setControl();
		addVertex(newVertex);
		return newVertex;
	}

	/**
	 * Adds control points to this polyline.
	 */
	public void addControlVertices(@NotNull final Iterable<? extends IPoint3D> stream) {
		for (IPoint3D position : stream) {
			addControlVertex(position);
		}
	}

	/**
	 * Adds control points to this polyline.
	 */
	public void addControlVertices(@NotNull IPoint3D... vertices) {
		addControlVertices(Types.asList(vertices));
	}

	/**
	 * Adds a fit point to this polyline.
	 */
	@NotNull
	public Vertex addFitVertex(double x, double y, double z) {
		return addFitVertex(new ImmutablePoint3D(x, y, z));
	}

	/**
	 * Adds a fit point to this polyline.
	 */
	@NotNull
	public Vertex addFitVertex(@NotNull final IPoint3D position) {
		final Vertex newVertex = new Vertex(getDrawing(), position);
		// The fit flag is likewise set before adding, so getFitVertices and the fast path of
		// toPolyline count the new vertex.
		newVertex.setSplineFit();
		addVertex(newVertex);
		return newVertex;
	}

	/**
	 * Adds fit points to this polyline.
	 */
	public void addFitVertices(@NotNull final Iterable<? extends IPoint3D> stream) {
		for (IPoint3D position : stream) {
			addFitVertex(position);
		}
	}

	/**
	 * Adds fit points to this polyline.
	 */
	public void addFitVertices(@NotNull IPoint3D... vertices) {
		addFitVertices(Types.asList(vertices));
	}

	@NotNull
	@Override
	public List<Vertex> getControlVertices3D() {
		return Types.filter(vertices, CONTROL_CHECKER);
	}

	@NotNull
	@Override
	public List<? extends Vertex3D> getFitVertices3D() {
		return Types.filter(vertices, FIT_CHECKER);
	}

	@NotNull
	@Override
	public List<Vertex> getStandardVertices3D() {
		return Types.filter(vertices, NON_CONTROL_CHECKER);
	}

	/**
	 * Transforms this polygon into a NURBS curve, if possible.
	 *
	 * @param world not used!
	 */
	@Nullable
	@Override
	public BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> toNurbsCurve3D(@NotNull Transformation3D world) {
		// The curve is built from the smoothing type, the closed state and the control vertices
		// alone; fit and plain vertices play no part. A null result passes through unchanged, and
		// a non-null curve is returned in canonized form.
		BasicNurbsCurve<IPoint3D, Point3D, IVector3D, IPoint3D, IVector3D> nurbs = toNurbsCurve(
				getSmoothingType(),
				isClosed(),
				getControlVertices(),
				NonRationalControlPolygon3D::new
		);
		return nurbs != null ? nurbs.canonized() : null;
	}


	@Override
	public void addBounds(@NotNull VariableBounds3D bounds3D, @NotNull Transformation3D world, @NotNull RayBoundsHandling rayBoundsHandling, boolean ucs) {
		// Bounds come from the sampled polyline, so for splines they are approximate at 0.1
		// percent relative accuracy, placed by world; ray handling is not applied.
		for (final IPoint3D point : getPolyline(Accuracy.relative(0.001))) {
			bounds3D.add(world.mult(point));
		}
	}

	@Override
	public <S> void convert(@NotNull AcConverter<S> converter, S context) {
		converter.convert(this, context);
	}

	/**
	 * Returns the possible type flags in this object.
	 *
	 * @return a bit mask containing all possible type flags for this object.
	 */
	@NotNull
	@Override
	public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
		return TypeFlags.ANY_3D;
	}


	/**
	 * Vertex entity of a 3D polyline. Its default flags mark it as a Polyline3D vertex, and only
	 * code in this package can add the control or fit flag.
	 */
	public static class Vertex extends AcVertex3D<Vertex> implements Vertex3D {
		public static final String AUTOCAD_CLASS_NAME = "AcDb3dPolylineVertex";

		private static final EnumBitMask<TypeFlags> DEFAULT_FLAGS = EnumBitMask.combine(TypeFlags.Polyline3D);

		Vertex(@NotNull Drawing targetDrawing) {
			super(targetDrawing, DEFAULT_FLAGS);
		}

		Vertex(@NotNull Drawing targetDrawing, @NotNull IPoint3D position) {
			super(targetDrawing, position, DEFAULT_FLAGS);
		}

		@NotNull
		@Override
		protected Vertex create(@NotNull Drawing targetDrawing) {
			return new Vertex(targetDrawing);
		}

		public boolean isControl() {
			return typeFlags.isSet(TypeFlags.SplineControl);
		}

		void setControl() {
			setTypeFlag(TypeFlags.SplineControl);
		}

		public boolean isSplineFit() {
			return typeFlags.isSet(TypeFlags.SplineFit);
		}

		void setSplineFit() {
			setTypeFlag(TypeFlags.SplineFit);
		}

		@NotNull
		@Override
		public String getVertexSubClassName() {
			return AUTOCAD_CLASS_NAME;
		}

		@Override
		public void accept(@NotNull AcEntityVisitor visitor) {
			visitor.visit(this);
		}

		/**
		 * A 3D polyline vertex has no bulge and no width, so all three values are fixed at zero.
		 */
		@Override
		public double getBulge() {
			return 0;
		}

		@Override
		public double getStartWidth() {
			return 0;
		}

		@Override
		public double getEndWidth() {
			return 0;
		}

		/**
		 * Returns the possible type flags in this object.
		 *
		 * @return a bit mask containing all possible type flags for this object.
		 */
		@NotNull
		@Override
		public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
			return TypeFlags.ANY_3D;
		}
	}
}
