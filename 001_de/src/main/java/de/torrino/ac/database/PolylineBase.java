package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.torrino.generics.Copyable;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ReadContext;

/**
 * A base class for both 2D and 3D polylines.
 */
@SuppressWarnings({"PublicMethodNotExposedInInterface"})
public abstract class PolylineBase<T extends PolylineBase<T, V, PT>,
	V extends AbstractVertex<V, PT>,
	PT extends Copyable<PT>>
	extends AcadEntity<T>
	implements EntityHost
{
	protected final DefaultEntityGroup<V> vertexList;
	/* package */ SeqEnd seqend;
	private EnumFlags<PolylineTypeFlags> flags;

	/**
	 * Constructor.
	 *
	 * @param ctx    drawing context
	 * @param flags  polyline type flags
	 * @param lookup entity lookup
	 */
	protected PolylineBase(final Document ctx, EnumFlags<PolylineTypeFlags> flags, ObjectLookup lookup)
	{
		super(ctx);
		// Child entities are created through the lookup, and the group is bounded by SEQEND.
		this.vertexList = new DefaultEntityGroup<>(ctx, "SEQEND", lookup);
		this.flags = flags;
	}

	@Override
	protected void copyFrom(final DbObject<?> e, final CopyContext k)
	{
		super.copyFrom(e, k);
		final PolylineBase other = (PolylineBase) e;
		// The SEQEND is cloned separately, and SeqendAssigner installs the clone on this polyline
		// once it exists.
		seqend = resolveCopyOf(other.seqend, k, CreateMode.SeparateCreate, new SeqendAssigner(this));
		flags = other.flags;
	}

	/**
	 * Sets the index of the vertex list.
	 *
	 * @param vertexIndex the index in the vertex list
	 */
	public void setVertexIndex(int vertexIndex)
	{
		vertexList.ensureCapacity(vertexIndex);
	}

	/**
	 * Sets the flags.
	 *
	 * @param flags polyline type flags
	 */
	protected void setFlags(EnumFlags<PolylineTypeFlags> flags)
	{
		// A property change is fired only on a real change; equal flags do nothing.
		if (!flags.equals(this.flags)) {
			final EnumFlags<PolylineTypeFlags> oldFlags = this.flags;
			this.flags = flags;
			firePropertyChange("AC.POLYLINE.typeFlags", oldFlags, flags);
		}
	}

	/**
	 * Returns the flags that were set for this polyline.
	 * @return polyline flags
	 */
	public EnumFlags<PolylineTypeFlags> getFlags()
	{
		return flags;
	}

	/**
	 * Adds a vertex to the list.
	 *
	 * @param vertex vertex to add
	 */
	public void addVertex(final V vertex)
	{
		vertexList.add(vertex);
	}

	/**
	 * Returns the list of vertices.
	 *
	 * @return list of vertices
	 */
	public EntityGroup<V> getVertexList()
	{
		return vertexList;
	}

	/**
	 * Returns this entity.
	 *
	 * @return this entity
	 */
	@Override
	public EntityHost getPickInfo()
	{
		return this;
	}

	@Override
	public String getTypeName()
	{
		return "POLYLINE";
	}

	@Override
	public EntityType getEntityType()
	{
		return EntityTypes.POLYLINE;
	}

	@Override
	public ObjectLookup getEntityFactory()
	{
		return vertexList.getEntityFactory();
	}

	/**
	 * Creates a vertex from the given entity.
	 *
	 * @param e entity
	 * @return a vertex, or <code>null</code> if the entity is not a vertex
	 */
	protected abstract V createVertex(final AcadEntity<?> e);

	@Override
	public boolean add(final AcadEntity<?> e)
	{
		// SEQEND ends the vertex sequence: it is kept separately, not added as a vertex, and
		// reported with false.
		if (e.isTerminator()) {
			seqend = e.asType(SeqEnd.class);
			return false;
		}
		final V v = createVertex(e);
		// Any child that is neither a vertex nor SEQEND is a read error.
		if (v == null) {
			throw new AcRuntimeException("err!VertexAfterPolyline", e.getTypeName(), e.getLineNumber());
		}
		vertexList.add(v);
		return true;
	}

	@Override
	public Collection<AcadEntity<?>> getChildren()
	{
		// One extra slot for the SEQEND, which always comes last.
		final List<AcadEntity<?>> result = new ArrayList<>(vertexList.size() + 1);
		result.addAll((Collection) vertexList.getReadOnlyItems());
		if (seqend != null) {
			result.add(seqend);
		}
		return result;
	}

	@Override
	protected String getChildNodeName()
	{
		return "SEQEND";
	}

	@Override
	protected void onActivate()
	{
		super.onActivate();
		vertexList.activate();
		// Activation creates a missing SEQEND, so an active polyline always has one.
		getOrCreateSeqend().activate();
		// bubble up all vertex events
		if (getDocument().isReadForLiveEditing()) {
			final PropertyChangeListener l = getForwardingListener();
			for (AbstractVertex v: vertexList) {
				v.getPropertyChangeSupport().addPropertyChangeListener(l);
			}
		}
	}

	@Override
	protected void onDeactivate()
	{
		if (getDocument().isReadForLiveEditing()) {
			final PropertyChangeListener l = getForwardingListener();
			for (AbstractVertex v: vertexList) {
				v.getPropertyChangeSupport().removePropertyChangeListener(l);
			}
		}
		// Deactivation runs in the reverse order of onActivate.
		vertexList.deactivate();
		getOrCreateSeqend().deactivate();
		super.onDeactivate();
	}

	@Override
	public Document getContext()
	{
		return getDocument();
	}

	SeqEnd getOrCreateSeqend()
	{
		if (seqend == null) {
			seqend = new SeqEnd(getContext());
			// A newly created SEQEND takes over the polyline's activation state.
			if (isActivated()) {
				seqend.activate();
			}
		}
		return seqend;
	}

	/**
	 * Sets a double value.
	 *
	 * @param groupCode group code
	 * @param value     value
	 */
	@Override
	public boolean onDouble(final short groupCode, final double value, final ReadContext ctx)
	{
		switch (groupCode) {
			case 10:
			case 20:
			case 30:
				// Group codes 10/20/30 are consumed and ignored; a non-zero base is only warned
				// about.
				if (value != 0) {
					Debug.warn("POLYLINE with non-zero base: " + this);
				}
				return true;
			default:
				return super.onDouble(groupCode, value, ctx);
		}
	}

	@Override
	public boolean onShort(final short groupCode, final short value, final ReadContext ctx)
	{
		switch (groupCode) {
			case 66:
				// Group code 66 is always consumed; a zero value is only warned about.
				if (value == 0) {
					Debug.warn("POLYLINE with unset VERTEXes follow flag: %0", this);
				}
				return true;
			case 70:
				// Group code 70 replaces the flags directly, without a property change event.
				this.flags = PolylineTypeFlags.fromFlags(value);
				return true;
			default:
				return super.onShort(groupCode, value, ctx);
		}
	}

	/**
	 * Returns the default polyline flags.
	 * @return default polyline flags
	 */
	public abstract EnumFlags<PolylineTypeFlags> getDefaultFlags();

	@Override
	public void collect(Collection<Node> into)
	{
		super.collect(into);

		// add POLYLINE flags
		into.add(ValueEntry.create("infPOLYtype", this.flags,
			new EnumBitMaskPropertyInfoProvider(PolylineTypeFlags.values(), this.flags, getDefaultFlags()), 70));
	}

	@Override
	public Severity getPersistence()
	{
		return Severity.Substantial;
	}
	
	@Override
	public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
	{
		return getDefaultKeys().with(PrivacyLeakFlags.ComplexShape);
	}

	// DXF method for writing all vertices
	protected void appendVertex(final CountingWriter v)
	{
		vertexList.visitTable(v);
	}

	// DXF method for writing the SEQEND entity
	protected void appendSeqendEntity(final CountingWriter v)
	{
		// Creates a SEQEND if none exists, so the written sequence is always closed.
		getOrCreateSeqend().visitTable(v);
	}

	@Override
	protected boolean isSupported(de.torrino.autocad.DrawingVersion tp)
	{
		return false;
	}
}
