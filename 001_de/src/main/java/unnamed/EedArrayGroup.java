/*
 * Holds EED child nodes in a fixed array and writes them wrapped in 1002 "{" and "}" markers
 * unless the group is hidden. EedListGroup.simplify turns parsed list groups into this form. The
 * whole group can be copied with a copy context, node by node. Adding a child allocates a new
 * array one element longer, so it suits groups that are built once and then mostly read. The three
 * single-value getters always throw, because a container carries no single value.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.database.CopyContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EedArrayGroup implements EedContainer {
	
	private static final EedNode[] EMPTY = new EedNode[0];
	
	/**
	 * Returned as is by getChildren, so callers see the live array and can change it.
	 */
	private EedNode[] children = EMPTY;
	
	/** if the markers should be omit */
	private final boolean hidden;
	
	public EedArrayGroup() {
		super();
		children = new EedNode[0];
		hidden = false;
	}
	
	/**
	 * Create group from existing data.
	 * @param children the children
	 * @param hidden if the markers should be omit
	 */
	EedArrayGroup( EedNode[] children, boolean hidden) {
		super();
		// Stores the given array without copying it.
		this.children = children;
		this.hidden = hidden;
	}
	
	EedArrayGroup( final EedArrayGroup other, CopyContext context ) {
		super();
		hidden = other.hidden;
		children = new EedNode[other.children.length];
		// Each child is copied through its own withContext, so the copy is deep; the descending
		// order has no effect on the result.
		for ( int i = children.length - 1 ; i >= 0 ; --i ) {
			children[i] = other.children[i].withContext( context );
		}
	}
	
	@Override
    public EedNode[] getChildren() {
		return children;
	}

	@Override
    public GroupValue[] toHandles( boolean handleAll ) {
        final List<GroupValue> helpers = new LinkedList<GroupValue>();
		collectHandles( helpers, handleAll );
		return helpers.toArray( new GroupValue[helpers.size()] );
	}
	
	@Override
    public void collectHandles( Collection<GroupValue> collection, boolean withBraces ) {
		// withBraces is passed on to the children, so hidden only removes this group's own
		// markers.
		if ( withBraces && !hidden ) {
			collection.add( new StringGroupValue( (short) 1002, "{" ) );
		}
		for (EedNode child : children) {
			child.collectHandles( collection, withBraces );
		}
		if ( withBraces && !hidden ) {
			collection.add( new StringGroupValue( (short) 1002, "}" ) );
		}
	}

	@Override
    public EedNode simplify() {
		simplifyChildren();
		return this;
	}

	/**
	 * Recursively simplify all children of this node
	 */
	protected void simplifyChildren() {
		for ( int i = 0 ; i < children.length ; ++i ) {
			children[i] = children[i].simplify();
		}
	}

	@Override
    public void visitEntity(ChangeListener listener) {
		// no references
	}

	@Override
    public void visitTable( CountingWriter writer ) {
		// Unlike collectHandles, markers here are written whenever the group is not hidden, with
		// no flag to turn them off.
		if ( !hidden ) {
			writer.addString( 1002, "{" );
		}
		writeChildren( writer );
		
		if ( !hidden ) {
			writer.addString( 1002, "}" );
		}
	}

	/**
	 * Write the children using the writer. Called by {@link #visitTable(CountingWriter)}.
	 * @param writer the writer to write to
	 */
	protected void writeChildren( CountingWriter writer ) {
		for (EedNode child : children) {
			child.visitTable( writer );
		}
	}
	
	@Override
    public void addChild( EedNode node ) {
		// Example: three children become a new four-element array, with node in the last slot.
		EedNode[] temp = new EedNode[children.length + 1];
		System.arraycopy( children, 0, temp, 0, children.length );
		temp[children.length] = node;
		children = temp;
	}
	
	@Override
    public void clear() {
		children = new EedNode[0];
	}
	
	@Override
    public double getDouble( int code ) throws AppException {
		throw new AppException( "err!eedNotSimple" );
	}
	
	@Override
    public String getString( int code ) throws AppException {
		throw new AppException( "err!eedNotSimple" );
	}
	
	@Override
    public short getShort( int code ) throws AppException {
		throw new AppException( "err!eedNotSimple" );
	}

    @Override
    public EedNode withContext(CopyContext ctx) {
        return new EedArrayGroup(this, ctx);
    }

    @Override
    public Iterator<EedNode> iterator() {
        return Collections2.asList( getChildren() ).iterator();
    }
}
