package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.IPoint3D;

import java.util.function.Consumer;

/**
 * an AcBlockGrip is the base of block grip objects in a dwg
 *
 */
@SuppressWarnings("rawtypes")
public abstract class AcBlockGrip<T extends AcBlockGrip<T>> extends AcBlockElement<T>
{
	/**
	 * the AutoCAD class name
	 */
	public final static String AUTOCAD_CLASS_NAME = "AcDbBlockGrip";
	
	/**
	 * ID of the first grip node
	 */
	private int gripNodeId1;
	
	/**
	 * ID of the second grip node
	 */
	private int gripNodeId2;
	
	/**
	 * position of the grip
	 */
	private @NotNull IPoint3D gripPosition = IPoint3D.ZERO;
	
	/**
	 * whether this grip is cycling
	 */
	private boolean cycling;
	
	/**
	 * weight for cycling
	 */
	private int cyclingWeight;
	
	/** 
	 * Creates a new AcBlockGrip object.
	 *
	 * @param drawing
	 */
	protected AcBlockGrip(final @NotNull Drawing drawing) {
		super(drawing);
	}
	
	/** 
	 * Creates a new AcBlockGrip object.
	 *
	 * @param graph
	 * @param name
	 */
	protected AcBlockGrip(final @NotNull AcEvalGraph.Node graph, final @NotNull String name) {
		super(graph, name);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void deepCopyFrom(final @NotNull AcHandledObject<?> source,
	                            final @NotNull CloneContext ctx) {
		super.deepCopyFrom(source, ctx);
		AcBlockGrip other = (AcBlockGrip) source;
		this.gripNodeId1 = other.gripNodeId1;
		this.gripNodeId2 = other.gripNodeId2;
		// The point is assigned as it is, not copied, while all other fields are primitives.
		this.gripPosition = other.gripPosition;
		this.cycling = other.cycling;
		this.cyclingWeight = other.cyclingWeight;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setGroup(final short groupCode,
	                        final int i,
	                        final @NotNull DxfReadState context) {
		if (context.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
			case 91:
				this.gripNodeId1 = i;
				return true;
			case 92:
				this.gripNodeId2 = i;
				return true;
			case 93:
				this.cyclingWeight = i;
				return true;
			}
			// Inside this class section, integers other than 91, 92 and 93 are reported unhandled
			// and are not passed to the superclass.
			return false;
		}
		return super.setGroup(groupCode, i, context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setGroup(final short groupCode,
	                        final double d,
	                        final @NotNull DxfReadState context) {
		if (context.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
			case 1010:
			case 1020:
			case 1030:
				// The grip position arrives as three double groups; each call replaces one
				// coordinate, and any coordinate that is missing stays at zero.
				this.gripPosition = CoordHelper.set(this.gripPosition, groupCode, d);
				return true;
			}
			return false;
		}
		return super.setGroup(groupCode, d, context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean setGroup(final short groupCode,
	                        final short s,
	                        final @NotNull DxfReadState context) {
		if (context.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
			switch (groupCode) {
			case 280:
				// Any nonzero short counts as cycling; the value written back is only the boolean.
				this.cycling = (s != 0);
				return true;
			}
			return false;
		}
		return super.setGroup(groupCode, s, context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void writeSubClassContent(final @NotNull ExtendedDxfWriter dxf) throws AcException {
		super.writeSubClassContent(dxf);
		// The superclass writes its part first, then this marker, then the fields in a fixed
		// order; integer IDs go through writeInt32.
		writeSubclassMarker(dxf, AUTOCAD_CLASS_NAME);
		dxf.writeInt32(91, this.gripNodeId1);
		dxf.writeInt32(92, this.gripNodeId2);
		dxf.write(1010, this.gripPosition);
		dxf.write(280, this.cycling);
		dxf.writeInt32(93, this.cyclingWeight);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
		super.collectProperties(consumer);
		// The node properties pass both the raw ID and the resolved node, which is null when the
		// ID is not in the graph.
		consumer.accept(ObjectPropertyInfo.get("infBlockGrip#node1", gripNodeId1, getGripNode1(), 91));
		consumer.accept(ObjectPropertyInfo.get("infBlockGrip#node2", gripNodeId2, getGripNode2(), 92));
		consumer.accept(ObjectPropertyInfo.get("infBlockGrip#position", gripPosition, 1010, 1020, 1030));
		consumer.accept(ObjectPropertyInfo.get("infBlockGrip#cycling", cycling, 280));
		consumer.accept(ObjectPropertyInfo.get("infBlockGrip#cyclingWeight", cyclingWeight, 93));
	}
	
	
	/**
	 * get the ID of the first grip node
	 *
	 * @return the ID of the first grip node
	 */
	public int getGripNodeId1() {
		return this.gripNodeId1;
	}
	
	/**
	 * Set the ID of the first grip node.
	 *
	 * @param gripNodeId1 new ID of the first grip node
	 */
	public void setGripNodeId1(final int gripNodeId1) {
		this.gripNodeId1 = gripNodeId1;
	}
	
	/**
	 * Get the first grip node
	 *
	 * @return the first grip node;
	 * <b>may be {@code null}</b> if the graph node ID
	 * from {@link #getGripNodeId1()} is not in the graph.
	 * @see #getGripNodeId1()
	 */
	@Nullable
	public AcEvalGraph.Node getGripNode1() {
		// Looked up on each call, so the result follows later changes to the ID or the graph.
		return getGraphNode(this.gripNodeId1);
	}
	
	/**
	 * get the gripNodeId2
	 *
	 * @return the gripNodeId2 
	 */
	public int getGripNodeId2() {
		return this.gripNodeId2;
	}
	
	/**
	 * set the gripNodeId2
	 *
	 * @param gripNodeId2 the gripNodeId2 to set
	 */
	public void setGripNodeId2(final int gripNodeId2) {
		this.gripNodeId2 = gripNodeId2;
	}
	
	/**
	 * Get the second grip node
	 *
	 * @return the second grip node;
	 * <b>may be {@code null}</b> if the graph node ID
	 * from {@link #getGripNodeId2()} is not in the graph.
	 * @see #getGripNodeId2()
	 */
	@Nullable
	public AcEvalGraph.Node getGripNode2() {
		return getGraphNode(this.gripNodeId2);
	}
	
	/**
	 * get the gripPosition
	 *
	 * @return the gripPosition 
	 */
	public @NotNull IPoint3D getGripPosition() {
		return this.gripPosition;
	}
	
	/**
	 * set the gripPosition
	 *
	 * @param gripPosition the gripPosition to set
	 */
	public void setGripPosition(final @NotNull IPoint3D gripPosition) {
		this.gripPosition = gripPosition;
	}
	
	/**
	 * get the cycling
	 *
	 * @return the cycling 
	 */
	public boolean isCycling() {
		return this.cycling;
	}
	
	/**
	 * set the cycling
	 *
	 * @param cycling the cycling to set
	 */
	public void setCycling(final boolean cycling) {
		this.cycling = cycling;
	}
	
	/**
	 * get the cyclingWeight
	 *
	 * @return the cyclingWeight 
	 */
	public int getCyclingWeight() {
		return this.cyclingWeight;
	}
	
	/**
	 * set the cyclingWeight
	 *
	 * @param cyclingWeight the cyclingWeight to set
	 */
	public void setCyclingWeight(final int cyclingWeight) {
		this.cyclingWeight = cyclingWeight;
	}
	
}
