package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Primitives;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AcPolyMesh extends AcSmoothablePolyline<AcPolyMesh, AcPolyMesh.Vertex, IPoint3D> {

	public static final String AUTOCAD_CLASS_NAME = "AcDbPolygonMesh";

	public static final Predicate1<Vertex> CONTROL_CHECKER = Vertex::isControl;

	public static final Predicate1<Vertex> APPROX_CHECKER = Vertex::isSplineFit;

	private static final EnumBitMask<AcVertex.TypeFlags> ANY_SPECIAL =
		EnumBitMask.combine(AcVertex.TypeFlags.SplineControl, AcVertex.TypeFlags.SplineFit);

	/**
	 * Normal vertices are those carrying neither the spline control nor the spline fit flag.
	 */
	public static final Predicate1<Vertex> NORMAL_CHECKER = vertex -> !vertex.getTypeFlags().isSetAny(ANY_SPECIAL);

	private static final EntityFactory FACTORY = new EntityFactory() {
		@NotNull
		@Override
		public AcEntity<?> createEntity(@NotNull Drawing drawing, @NotNull String typeName) {
			// Only VERTEX and SEQEND may follow a mesh; any other entity type throws.
			switch (typeName) {
			case "VERTEX":
				return new Vertex(drawing);

			case "SEQEND":
				return new AcSeqEnd(drawing);

			default:
				throw new AcRuntimeException("err!UnexpectedEntity4Polyline", typeName);
			}
		}

		@Override
		public boolean isSupportedEntity(@NotNull String typeName) {
			switch (typeName) {
			case "VERTEX":
			case "SEQEND":
				return true;

			default:
				return false;
			}
		}
	};

	private int nrCtrlM;
	private int nrCtrlN;
	private int nrApproxM;
	private int nrApproxN;

	public AcPolyMesh(@NotNull Drawing drawing) {
		super(drawing, TypeFlags.MESH, FACTORY);
	}

	AcPolyMesh(@NotNull ProtoPolyline source, @NotNull DxfReadState state) throws AcException {
		this(source.getDrawing());
		// The buffered groups of the generic polyline are replayed, so the counts and flags end up
		// set through setGroup below.
		source.replayTo(this, state);
	}

	@Override
	protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
		super.deepCopyFrom(source, context);
		AcPolyMesh that = (AcPolyMesh)source;
		// Counts are copied after the base class copy, which handles the vertices themselves.
		nrCtrlM = that.nrCtrlM;
		nrCtrlN = that.nrCtrlN;
		nrApproxM = that.nrApproxM;
		nrApproxN = that.nrApproxN;
	}

	@NotNull
	@Override
	protected AcPolyMesh create(@NotNull Drawing drawing) {
		return new AcPolyMesh(drawing);
	}

	@SuppressWarnings( {"WeakerAccess"})
	public int getNrCtrlM() {
		return nrCtrlM;
	}

	@SuppressWarnings( {"WeakerAccess"})
	public void setNrCtrlM(int nrCtrlM) {
		this.nrCtrlM = nrCtrlM;
	}

	public int getNrCtrlN() {
		return nrCtrlN;
	}

	@SuppressWarnings( {"WeakerAccess", "unused"})
	public void setNrCtrlN(int nrCtrlN) {
		this.nrCtrlN = nrCtrlN;
	}

	@SuppressWarnings( {"WeakerAccess", "unused"})
	public int getNrApproxM() {
		return nrApproxM;
	}

	@SuppressWarnings( {"WeakerAccess"})
	public void setNrApproxM(int nrApproxM) {
		this.nrApproxM = nrApproxM;
	}

	@SuppressWarnings( {"WeakerAccess", "unused"})
	public int getNrApproxN() {
		return nrApproxN;
	}

	@SuppressWarnings( {"WeakerAccess"})
	public void setNrApproxN(int nrApproxN) {
		this.nrApproxN = nrApproxN;
	}

	public boolean isClosedM() {
		// Closure in M is stored in the general Closed flag, while closure in N uses the separate
		// MeshClosed flag.
		return getTypeFlags().isSet(TypeFlags.Closed);
	}

	@SuppressWarnings( {"WeakerAccess", "unused"})
	public void setClosedM(boolean closed) {
		setTypeFlags(getTypeFlags().setTo(TypeFlags.Closed, closed));
	}

	public boolean isClosedN() {
		return getTypeFlags().isSet(TypeFlags.MeshClosed);
	}

	@SuppressWarnings( {"WeakerAccess", "unused"})
	public void setClosedN(boolean closed) {
		setTypeFlags(getTypeFlags().setTo(TypeFlags.MeshClosed, closed));
	}

	@Override
	public boolean setGroup(short commandCode, short value, @NotNull DxfReadState state) {
		switch (commandCode) {
		case 71:
			// DXF group values arrive as signed 16-bit shorts, so the counts are read as unsigned
			// to stay in 0..65535; a short of -1 becomes 65535 instead of a negative count.
			nrCtrlM = Primitives.unsigned(value);
			return true;
		case 72:
			nrCtrlN = Primitives.unsigned(value);
			return true;
		case 73:
			nrApproxM = Primitives.unsigned(value);
			return true;
		case 74:
			nrApproxN = Primitives.unsigned(value);
			return true;
		default:
			return super.setGroup(commandCode, value, state);
		}
	}

	/**
	 * Writes this entity to the given writer.
	 *
	 * @param writer the writer to write to.
	 *               The writer must be positioned in a SECTION.
	 * @throws AcException on any problems
	 */
	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
		writePreamble(writer);
		// Header groups 70 to 74 are written before smoothing, extended data and the vertices,
		// with SEQEND always last to close the vertex sequence.
		writer.write(70, getTypeFlags());
		writer.writeInt16(71, nrCtrlM);
		writer.writeInt16(72, nrCtrlN);
		writer.writeInt16(73, nrApproxM);
		writer.writeInt16(74, nrApproxN);
		writeSmoothing(writer);
		writeEEDAndUnknownEmbeddedObjects(writer);
		writeVertices(writer);
		writeSeqEnd(writer);
	}

	public void setControlPoints(@NotNull Collection<IPoint3D> controlPoints, int sizeN) {
		// The point count must divide evenly by sizeN, for example 12 points with sizeN 4 give an
		// M size of 3. A sizeN of 0 makes the remainder throw ArithmeticException.
		if (controlPoints.size() % sizeN != 0) {
			throw new IllegalArgumentException("Not a rectangular list with one dimension " + sizeN);
		}
		// Old control vertices are dropped first so that the new M and N counts describe exactly
		// the vertices added below.
		removeVertices(CONTROL_CHECKER);
		nrCtrlM = controlPoints.size() / sizeN;
		nrCtrlN = sizeN;
		for (IPoint3D p : controlPoints) {
			addControlVertex(p);
		}
	}

	public void setApproximationPoints(@NotNull Collection<IPoint3D> approximationPoints, int sizeN) {
		if (approximationPoints.size() % sizeN != 0) {
			throw new IllegalArgumentException("Not a rectangular list with one dimension " + sizeN);
		}
		// Old approximation vertices are dropped first so that the new M and N counts describe
		// exactly the vertices added below.
		removeVertices(APPROX_CHECKER);
		nrApproxM = approximationPoints.size() / sizeN;
		nrApproxN = sizeN;
		for (IPoint3D p : approximationPoints) {
			addApproximationVertex(p);
		}
	}

	private void addControlVertex(@NotNull IPoint3D p) {
		final Vertex v = new Vertex(getDrawing(), p);
		v.setControl(true);
		vertices.addEntity(v);
	}

	private void addApproximationVertex(@NotNull IPoint3D p) {
		final Vertex v = new Vertex(getDrawing(), p);
		v.setSplineFit(true);
		vertices.addEntity(v);
	}

	@NotNull
	public VertexRect getNormalVertices() {
		// The capacity is only a size hint; the size check below decides validity.
		List<Vertex> vList = new ArrayList<>(nrCtrlM * nrCtrlN);
		filterTo(vList, NORMAL_CHECKER);
		// The filtered count must equal M*N or no rectangle can be built, so a mismatch throws
		// here rather than in VertexRect.
		if (vList.size() != nrCtrlM * nrCtrlN) {
			throw new AcInternalException(String.format("Insane POLY MESH %s! Mismatch between control vertex size and actual points: %d != %dx%d",
				this,
				 vList.size(), nrCtrlM, nrCtrlN));
		}
		return new VertexRect(nrCtrlM, nrCtrlN, vList);
	}

	@NotNull
	public VertexRect getControlVertices() {
		List<Vertex> vList = new ArrayList<>(nrCtrlM * nrCtrlN);
		filterTo(vList, CONTROL_CHECKER);
		if (vList.size() != nrCtrlM * nrCtrlN) {
			throw new AcInternalException(String.format("Insane POLY MESH %s! Mismatch between control vertex size and actual points: %d != %dx%d",
				this,
				vList.size(), nrCtrlM, nrCtrlN));
		}
		return new VertexRect(nrCtrlM, nrCtrlN, vList);
	}

	@NotNull
	public VertexRect getApproximationVertices() {
		List<Vertex> vList = new ArrayList<>(nrApproxM * nrApproxN);
		filterTo(vList, APPROX_CHECKER);
		if (vList.size() != nrApproxM * nrApproxN) {
			throw new AcInternalException(String.format("Insane POLY MESH %s! Mismatch between approx. vertex size and actual points: %d != %dx%d",
				this,
				vList.size(), nrApproxM, nrApproxN));
		}
		return new VertexRect(nrApproxM, nrApproxN, vList);
	}

	public void filterTo(@NotNull Collection<Vertex> dest, @NotNull Predicate1<Vertex> checker) {
		for (Vertex vertex : vertices) {
			if (checker.test(vertex)) {
				dest.add(vertex);
			}
		}
	}

	private void removeVertices(@NotNull Predicate1<Vertex> matcher) {
		for (Vertex vertex : vertices) {
			if (matcher.test(vertex)) {
				vertices.removeEntity(vertex);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Vertex asVertex(@NotNull AcEntity<?> entity) {
		return entity.as(Vertex.class);
	}

	/**
	 * Accepts an {@link AcEntityVisitor} that can perform any visit operation on this entity.
	 * Entities must implement this method by invoking the <code>visit(xxx)</code> method of the visitor interface.
	 *
	 * @param visitor the visitor to accept
	 */
	@Override
	public void accept(@NotNull AcEntityVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Add this object's bounds to the given bounds, including all needed transformations.
	 *
	 * @param receiver       the bounds to add to.
	 * @param transformation the transformation that provides the bounds transformation.
	 *                       The final bounds must
	 *                       be expressed in world coordinates. The objects transformation' will be concatenated
	 *                       with this transformation.
	 * @param billboard      the billboarding of the transformed (!) world coordinate system
	 */
	@Override
	public void addBounds(@NotNull VariableBounds3D receiver, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling billboard, boolean asSeenFromEye) {
		// Every vertex counts toward the bounds, including control and fit vertices.
		for (Vertex v : vertices) {
			receiver.add(transformation.mult(v));
		}
	}

	/**
	 * Translate this entity by the given amount in WCS.
	 *
	 * @param x x offset to translate
	 * @param y y offset to translate
	 * @param z z offset to translate
	 * @throws de.torrino.ac.AcException on any error like invalid controls etc.
	 */
	@Override
	public void translate(double x, double y, double z) throws AcException {
		// Every vertex moves, including control and fit vertices, so all point sets stay aligned.
		for (Vertex v : vertices) {
			v.translate(x, y, z);
		}
	}

	/**
	 * Get the main Autocad class name to be used within a REGAPP-EED entry.
	 * For classes which also appear as {@link AcTypedObject} (i. e. {@link AcEllipse} etc.),
	 * subclasses may return <code>null</code> here, causing the factory to give that class name
	 * as long as it can check for a supported class.
	 *
	 * @return the main Autocad class name or <code>null</code> if this entity has no special
	 * class name (like entities for which the DXF type name is enough).
	 */
	@Override
	public @Nullable
	String getMainAutocadClassName() {
		return AUTOCAD_CLASS_NAME;
	}

	/**
	 * Perform the actual conversion.
	 * <p>
	 *
	 * @param converter the appropriate converter instance
	 * @param object    the object to convert to. May be <code>null</code>.
	 * @param <S>       type of the object to use for the entity.
	 */
	@Override
	public <S> void convert(@NotNull AcConverter<S> converter, S object) {
		converter.convert(this, object);
	}

	@Override
	@NotNull
	public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
		return TypeFlags.ANY_POLY_MESH;
	}

	public static class VertexRect implements Iterable<Vertex> {
		private final int sizeM;
		private final int sizeN;
		@NotNull
		private final List<Vertex> vertexes;

		public VertexRect(int sizeM, int sizeN, @NotNull List<Vertex> vertexes) {
			// The list must hold exactly sizeM*sizeN entries, because get() relies on row-major
			// indexing without further bounds checks per dimension.
			if (vertexes.size() != sizeM * sizeN) {
				throw new IllegalArgumentException(String.format("Incorrect size of vertex list: expected %dx%d=%d, but got %d",
					sizeM, sizeN, sizeM * sizeN, vertexes.size()));
			}
			this.sizeM = sizeM;
			this.sizeN = sizeN;
			// The given list is kept as is, so later changes to it show through this rectangle.
			this.vertexes = vertexes;
		}

		public int getSizeM() {
			return sizeM;
		}

		public int getSizeN() {
			return sizeN;
		}

		@NotNull
		public Vertex get(int m, int n) {
			// Vertices are stored row by row, with N running fastest: with sizeN = 4, get(2, 1)
			// reads list index 2*4+1 = 9.
			return vertexes.get(m * sizeN + n);
		}

		@NotNull
		@Override
		public Iterator<Vertex> iterator() {
			return vertexes.iterator();
		}
	}

	public static class Vertex extends AcVertex3D<Vertex> {
		/**
		 * New vertices start with only the PolyMesh flag, so they count as normal until marked as
		 * control or fit.
		 */
		private static final EnumBitMask<TypeFlags> DEFAULT_FLAGS = EnumBitMask.combine(TypeFlags.PolyMesh);

		public static final String AUTOCAD_CLASS_NAME = "AcDbPolygonMeshVertex";

		public Vertex(@NotNull Drawing drawing) {
			super(drawing, DEFAULT_FLAGS);
		}

		public Vertex(@NotNull Drawing drawing, @NotNull IPoint3D v) {
			super(drawing, v, DEFAULT_FLAGS);
		}

		@NotNull
		@Override
		protected Vertex create(@NotNull Drawing drawing) {
			return new Vertex(drawing);
		}

		public boolean isControl() {
			// Control vertices are marked by the SplineControl flag, and setControl below changes
			// only that flag.
			return typeFlags.isSet(TypeFlags.SplineControl);
		}

		void setControl(boolean setControl) {
			setTypeFlags(typeFlags.setTo(TypeFlags.SplineControl, setControl));
		}

		public boolean isSplineFit() {
			// Fit vertices are marked by the SplineFit flag, and setSplineFit below changes only
			// that flag.
			return typeFlags.isSetAny(TypeFlags.SplineFit);
		}

		void setSplineFit(boolean setSplineFit) {
			setTypeFlags(typeFlags.setTo(TypeFlags.SplineFit, setSplineFit));
		}

		@Override
		@NotNull
		public String getVertexSubClassName() {
			return AUTOCAD_CLASS_NAME;
		}

		/**
		 * Accepts an {@link AcEntityVisitor} that can perform any visit operation on this entity.
		 * Entities must implement this method by invoking the <code>visit(xxx)</code> method of the visitor interface.
		 *
		 * @param visitor the visitor to accept
		 */
		@Override
		public void accept(@NotNull AcEntityVisitor visitor) {
			visitor.visit(this);
		}

		@Override
		@NotNull
		public EnumBitMask<TypeFlags> getPossibleTypeFlags() {
			return TypeFlags.ANY_MESH;
		}
	}
}
