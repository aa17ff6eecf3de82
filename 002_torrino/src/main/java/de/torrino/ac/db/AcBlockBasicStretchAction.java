/*
 * Holds the shared state of a dynamic-block stretch action: a list of stretch points, plus two
 * lists of associations that tie entities (by handle) or nodes (by index) to positions in that
 * point list, along with a distance scale and an angle offset. The association classes are inner
 * classes, so each one resolves its point indexes against the points list of the action that owns
 * it. Deep copying rebuilds all three lists, and entity handles are rebound only when the clone
 * context reports the copied entity. Point index lists are written to DXF as a 16-bit count
 * followed by one group per index.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfUInt16Group;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.ExpandableIntIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.Types;
import de.torrino.generics.function.Function1;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint2D;

import java.util.ArrayList;
import java.util.List;
import java.util.PrimitiveIterator;
import java.util.function.Function;

/**
 * <p>AutoCAD block stretch action.</p>
 * <p>Used in dynamic blocks</p>
 */
public abstract class AcBlockBasicStretchAction<T extends AcBlockBasicStretchAction<T>> extends AcBlockAction<T> {

	/**
	 * Turns a point index into a group 76 record; shortValue keeps only the low 16 bits of the
	 * index.
	 */
	protected static final Function1<DxfGroup, Integer> INDEX_GROUPER_76 = integer -> new DxfUInt16Group((short) 76, integer.shortValue());
	/**
	 * Same mapping for group 94, keeping the full 32-bit index.
	 */
	protected static final Function1<DxfGroup, Integer> INDEX_GROUPER_94 = integer -> new DxfInt32Group((short) 94, integer);

	///
	/// Attributes
	///

	@NotNull
	protected final ArrayList<IPoint2D> points = new ArrayList<>(2);
	/**
	 * Entity associations; their handles are the references reported in collectReferences.
	 */
	@NotNull
	protected final ArrayList<StretchEntityAssociation> stretchEntities = new ArrayList<>();
	@NotNull
	protected final ArrayList<StretchNodeAssociation> stretchNodes = new ArrayList<>();
	/**
	 * Starts at 1.0, and angleOffset starts at zero radians; deepCopyFrom carries both over
	 * unchanged.
	 */
	protected double distanceScaling = 1.0;
	@NotNull
	protected Angle angleOffset = Angle.ZERO_RADIANS;

	public AcBlockBasicStretchAction(@NotNull Drawing drawing) {
		super(drawing);
	}

	public AcBlockBasicStretchAction(@NotNull AcEvalGraph.Node node, @NotNull String connectionName) {
		super(node, connectionName);
	}

	@Override
	protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
		super.deepCopyFrom(source, context);
		final AcBlockBasicStretchAction<T> other = (AcBlockBasicStretchAction<T>) source;

		// Points are copied through getCopy, entity associations through the constructor that
		// registers a clone listener with the context, and node associations through their plain
		// copy constructor.
		Types.fillTight(points, other.points, IPoint2D::getCopy);
		Types.fillTight(stretchEntities, other.stretchEntities, stretchEntityAssociation -> new StretchEntityAssociation(stretchEntityAssociation, context));
		Types.fillTight(stretchNodes, other.stretchNodes, stretchNodeAssociation -> new StretchNodeAssociation(stretchNodeAssociation));
		distanceScaling = other.distanceScaling;
		// angleOffset is assigned by reference, not duplicated.
		angleOffset = other.angleOffset;
	}

	///
	/// Interface implementations
	///

	@NotNull
	public List<IPoint2D> getPoints() {
		return points;
	}

	@NotNull
	public List<StretchEntityAssociation> getStretchEntities() {
		return stretchEntities;
	}

	@NotNull
	public StretchEntityAssociation addStretchEntity(@NotNull AcHandle entityHandle, int... indexes) {
		return new StretchEntityAssociation(entityHandle, indexes);
	}

	@NotNull
	public List<StretchNodeAssociation> getStretchNodes() {
		return stretchNodes;
	}

	@NotNull
	public StretchNodeAssociation addStretchNode(int stretchPointNodeIndex, int... indexes) {
		return new StretchNodeAssociation(stretchPointNodeIndex, indexes);
	}

	public double getDistanceScaling() {
		return distanceScaling;
	}

	public void setDistanceScaling(double distanceScaling) {
		this.distanceScaling = distanceScaling;
	}

	@NotNull
	public Angle getAngleOffset() {
		return angleOffset;
	}

	public void setAngleOffset(@NotNull Angle angleOffset) {
		this.angleOffset = angleOffset;
	}

	@Override
	protected void collectReferences(@NotNull HandleCollector r) {
		super.collectReferences(r);
		// Only entity handles are reported, because node associations refer to nodes by index and
		// carry no handle. A null handle from an association built without one is passed through
		// the view unchanged.
		r.addHandles(Types.view(stretchEntities, StretchEntityAssociation::getEntityHandle));
	}

	///
	/// Implementation auxiliaries
	///

	/// Indexes of the stretch points associated with an entity or node.
	public abstract class StretchPointAssociation {
		/**
		 * Indexes into the owning action's points list; empty for associations built without
		 * indexes.
		 */
		@NotNull
		private ExpandableIntIndexable associatedPoints = ExpandableIntIndexable.empty();

		protected StretchPointAssociation() {
		}

		protected StretchPointAssociation(int... indexes) {
			associatedPoints = ExpandableIntIndexable.from(indexes);
		}

		/**
		 * Shares the source's index collection rather than duplicating it; later additions go
		 * through add, whose result replaces the field.
		 */
		protected StretchPointAssociation(@NotNull StretchPointAssociation other) {
			this.associatedPoints = other.associatedPoints;
		}

		@NotNull
		public ExpandableIntIndexable getAssociatedPointIndexes() {
			return associatedPoints;
		}

		public void setAssociatedPointIndexes(@NotNull ExpandableIntIndexable newValue) {
			this.associatedPoints = newValue;
		}

		@NotNull
		public Indexable<IPoint2D> getAssociatedPoints() {
			// Maps each stored index through points.get of the enclosing action, so an index
			// outside the points list fails when that entry is resolved.
			return associatedPoints.view(points::get);
		}

		public void clearAssociatedPointIndexess() {
			// Replaces the collection only when it holds something; an empty one is kept as it is.
			if (!associatedPoints.isEmpty()) {
				associatedPoints = ExpandableIntIndexable.empty();
			}
		}

		public void addAssociatedPointIndex(int index) {
			// The result of add is stored back, so this works whether add grows the collection in
			// place or returns a new one.
			associatedPoints = associatedPoints.add(index);
		}

		void writePointIndices(@NotNull ExtendedDxfWriter w, int dxfGroupIndex, @NotNull Function<Integer, DxfGroup> grouper) throws AcException {
			// The count goes first as a 16-bit group under dxfGroupIndex, then each index as the
			// record the grouper builds. For indexes {0, 2} and INDEX_GROUPER_94, that is a count
			// of 2 followed by two group-94 records holding 0 and 2.
			w.writeUInt16(dxfGroupIndex, associatedPoints.size());
			final PrimitiveIterator.OfInt i = associatedPoints.intIterator();
			while (i.hasNext()) {
				w.write(grouper.apply(i.nextInt()));
			}
		}
	}

	/// Stretch points associated with an entity.
	public class StretchEntityAssociation extends StretchPointAssociation {
		@Nullable
		private AcHandle entityHandle;

		public StretchEntityAssociation(@Nullable AcHandle entityHandle) {
			this.entityHandle = entityHandle;
		}

		StretchEntityAssociation() {
		}

		StretchEntityAssociation(@NotNull AcHandle entityHandle, int... indexes) {
			super(indexes);
			this.entityHandle = entityHandle;
		}

		StretchEntityAssociation(@NotNull StretchEntityAssociation other, @NotNull CloneContext ctx) {
			super(other);
			// The handle starts out null and is set by the listener once the context creates the
			// clone of the referenced entity; a null source handle stays null.
			if (other.entityHandle != null) {
				ctx.addCloneListener(other.entityHandle, CloneContext.CloneCreation.SharedCreate, (h, nc) -> AcBlockBasicStretchAction.StretchEntityAssociation.this.entityHandle = nc);
			}
		}

		@Nullable
		public AcHandle getEntityHandle() {
			return entityHandle;
		}

		public void setEntityHandle(@NotNull AcHandle newValue) {
			this.entityHandle = newValue;
		}
	}

	/// Stretch points associated with a node.
	public class StretchNodeAssociation extends StretchPointAssociation {
		/**
		 * Refers to a node by number rather than by handle, so copying just duplicates the value.
		 */
		private int nodeIndex;

		StretchNodeAssociation(int nodeIndex) {
			this.nodeIndex = nodeIndex;
		}

		StretchNodeAssociation(int nodeIndex, int... indexes) {
			super(indexes);
			this.nodeIndex = nodeIndex;
		}

		StretchNodeAssociation() {
		}

		StretchNodeAssociation(@NotNull StretchNodeAssociation other) {
			super(other);
			this.nodeIndex = other.nodeIndex;
		}

		public int getNodeIndex() {
			return nodeIndex;
		}

		public void setNodeIndex(int newValue) {
			this.nodeIndex = newValue;
		}
	}

}
