/*
 * Mutable EED container used while parsing. Children are appended to a linked list and written
 * between 1002 "{" and "}" markers unless the group is hidden. simplify replaces it with an
 * array-backed group that holds the simplified children and the same hidden flag, which is how
 * parsed groups become compact. Copying goes node by node through each child's withContext, and
 * the single-value getters always throw.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.database.CopyContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A group of EED nodes kept in a list
 */
public class EedListGroup implements EedContainer {

	/**
	 * Keeps insertion order, which is the order in which children are written and collected.
	 */
	private final List<EedNode> children = new LinkedList<>();
	private final boolean hidden;
	
	public EedListGroup() {
		this(false);
	}
	
	/**
	 * Create group from existing data.
	 * @param hidden Should start and end markers be omit
	 */
	EedListGroup( boolean hidden ) {
		super();
		this.hidden = hidden;
	}
	
	/**
	 * Children are added in source order, each deep-copied by its own withContext.
	 */
	EedListGroup( EedListGroup other, CopyContext ctx ) {
		hidden = other.hidden;
		for ( EedNode node : other.children ) {
			addChild( node.withContext( ctx) );
		}
	}
	
	@Override
    public EedNode[] getChildren() {
		// Returns a fresh array on each call, so changing it does not touch the list.
		return children.toArray( new EedNode[children.size()] );
	}

	@Override
    public GroupValue[] toHandles( boolean handleAll ) {
        final List<GroupValue> helpers = new LinkedList<GroupValue>();
		// Braces are collected when handleAll is set; a hidden group still suppresses its own.
		collectHandles( helpers, handleAll );
		final GroupValue[] handles = helpers.toArray( new GroupValue[helpers.size()] );
		return handles;
	}
	
	@Override
    public void collectHandles( Collection<GroupValue> handles, boolean withBraces ) {
		// withBraces flows to every child, so a hidden parent still lets nested groups emit their
		// own markers.
		if ( withBraces && !hidden) {
			handles.add( new StringGroupValue( (short) 1002, "{" ) );
		}
		for (EedNode child : children) {
			child.collectHandles( handles, withBraces );
		}
		if ( withBraces && !hidden) {
			handles.add( new StringGroupValue( (short) 1002, "}" ) );
		}
	}

	@Override
    public EedNode simplify() {
		// Example: children [a, b] give EedArrayGroup([a.simplify(), b.simplify()], hidden), and
		// this list is left unchanged.
		final EedNode[] simple = new EedNode[children.size()];
        int index = 0;
		for (EedNode child : children) {
            simple[index++] = child.simplify();
		}
		return new EedArrayGroup(simple, hidden);
	}

	@Override
    public void visitEntity(ChangeListener listener) {
		// no references
	}

	@Override
    public void visitTable( CountingWriter writer ) {
		// Markers here ignore any flag and depend only on hidden.
		if ( !hidden) {
			writer.addString( 1002, "{" );
		}
		writeChildren( writer );
		if ( !hidden) {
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
		children.add( node );
	}
	
	@Override
    public void clear() {
		children.clear();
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
        return new EedListGroup(this, ctx);
    }

    @Override
    public Iterator<EedNode> iterator() {
        return Collections2.asList( getChildren() ).iterator();
    }
}
