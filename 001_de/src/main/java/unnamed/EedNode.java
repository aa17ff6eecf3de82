package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.database.CopyContext;

import java.util.Collection;

/**
 * A node in the Extended Entity Data
 */
public interface EedNode extends ObjectVisitor {
	
	/**
	 * @return the child nodes.
	 */
	EedNode[] getChildren();
	
	/**
	 * Create handles for this node and its children. Simple/leaf nodes create one element while container nodes surround
	 * their children with "{", "}".
	 * @param handleAll whether braces should be considered
	 * @return the handles
	 */
	GroupValue[] toHandles( boolean handleAll );
	
	/**
	 * Create handles for this node and its children. Simple/leaf nodes create one element while container nodes surround
	 * their children with "{", "}".
	 * @param collection where to add the handles to
	 * @param withBraces if braces (container group markers) should be added
	 */
	void collectHandles( Collection<GroupValue> collection, boolean withBraces );
	
	/**
	 * Optimize object structure. Leaves the node as is unless it a container.<br>
	 * A container may replace itself with a more compact implementation.
	 * @return the optimized (simpler) node, possible a new object
	 */
	EedNode simplify();
	
	/**
	 * Extract a double value expected to have the given group code.
	 * @param code the expected group code
	 * @return the double value
	 * @throws AppException if the input data is invalid
	 */
	double getDouble( int code ) throws AppException;
	
	/**
	 * Extract a String value expected to have the given group code.
	 * @param code the expected group code
	 * @return the String value
	 * @throws AppException if the input data is invalid
	 */
	String getString( int code ) throws AppException;
	
	/**
	 * Extract a short value expected to have the given group code.
	 * @param code the expected group code
	 * @return the short value
	 * @throws AppException if the input data is invalid
	 */
	short getShort( int code ) throws AppException;

    /**
     * Clone this node and its children with a context.
     *
     * @param ctx the copy context
     * @return a copy of this node with the added context
     */
	EedNode withContext(final CopyContext ctx);
	
}
