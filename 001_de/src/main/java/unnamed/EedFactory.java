package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.database.LayerRecord;

/**
 * Builds and reads extended data entries under fixed group codes.
 */
public final class EedFactory {

    public static SingleNode createAppName(final String name) {
        // Code 1000 holds a plain string, here an application name.
        return new SingleNode(new StringGroupValue((short) 1000, name));
    }

    public static SingleNode createLayerRef(final int index) {
        // The index is cut to 16 bits, so values above 32767 come back negative.
        return new SingleNode(new Int16Value((short) 1070, (short) index));
    }

    public static SingleNode createIntEntry(final int value) {
        // Code 1071 keeps the full 32-bit value.
        return new SingleNode(new Int32Value((short) 1071, value));
    }

    /**
     * Generate EED Group for Layer
     *
     * @param node the container to add to
     * @param ref  the layer whose name is added
     */
    public static void addLayerRef(final EedContainer node, final LayerRecord ref) {
        // Code 1003 refers to a layer by its name.
        final StringGroupValue value = new StringGroupValue((short) 1003, ref.getName());
        node.addChild(new SingleNode(value));
    }

    /**
     * Short entry
     *
     * @param node the container to add to
     * @param n    the value, stored as short
     */
    public static void addShortEntry(final EedContainer node, final int n) {
        // The int is cast to short, so only the low 16 bits are kept.
        node.addChild(new SingleNode(new Int16Value((short) 1070, (short) n)));
    }

    /**
     * Boolean entry represented as 1/0 short values
     *
     * @param node the container to add to
     * @param b    the value
     */
    public static void addBoolEntry(final EedContainer node, final boolean b) {
        // True is stored as 1 and false as 0; reading treats any nonzero as true.
        addShortEntry(node, b ? 1 : 0);
    }

    /**
     * Double entry
     *
     * @param node the container to add to
     * @param n    the value
     */
    public static void addDoubleEntry(final EedContainer node, final double n) {
        // Code 1040 is the plain real number code, reused for each 2D coordinate.
        node.addChild(new SingleNode(new FloatElement((short) 1040, n)));
    }

    /**
     * Point2D entry (two double values)
     *
     * @param node the container to add to
     * @param p    the point
     */
    public static void addPoint2D(final EedContainer node, final Coords2D p) {
        // X then Y, both with code 1040; readers must take two consecutive nodes.
        node.addChild(new SingleNode(new FloatElement((short) 1040, p.getX())));
        node.addChild(new SingleNode(new FloatElement((short) 1040, p.getY())));
    }

    /**
     * Point3D entry (three double values)
     *
     * @param node the container to add to
     * @param p    the point
     */
    public static void addPoint3D(final EedContainer node, final Coords3D p) {
        // A 3D point uses 1010, 1020 and 1030 for X, Y and Z, in that order.
        node.addChild(new SingleNode(new FloatElement((short) 1010, p.getX())));
        node.addChild(new SingleNode(new FloatElement((short) 1020, p.getY())));
        node.addChild(new SingleNode(new FloatElement((short) 1030, p.getZ())));
    }

    /**
     * Get short entry
     *
     * @param node the array of EED nodes
     * @param idx  the index where to extract the value
     * @return the short value
     * @throws AppException if extracting the value fails
     */
    public static short getShort(final EedNode[] node, final int idx) throws AppException {
        // Throws if the node at idx is a container or the code differs.
        return node[idx].getShort(1070);
    }

    /**
     * Get short entry as unsigned short. Note that Java does not support unsigned values!
     *
     * @param node the array of EED nodes
     * @param idx  the index where to extract the value
     * @return the short value
     * @throws AppException if extracting the value fails
     */
    public static int getUnsignedShort(final EedNode[] node, final int idx) throws AppException {
        // Masks to 0..65535, so a stored -1 reads as 65535.
        return node[idx].getShort(1070) & 0xFFFF;
    }

    /**
     * Get double entry
     *
     * @param node the array of EED nodes
     * @param idx  the index where to extract the value
     * @return the double value
     * @throws AppException if extracting the value fails
     */
    public static double getDouble(final EedNode[] node, final int idx) throws AppException {
        return node[idx].getDouble(1040);
    }

    /**
     * Get Point2D entry. Two double nodes are used.
     *
     * @param node the array of EED nodes
     * @param idx  the index where to extract the values
     * @return the point
     * @throws AppException if extracting the values fails
     */
    public static AwtPoint2D getPoint2D(final EedNode[] node, final int idx) throws AppException {
        // Reads idx and idx+1; the array must hold both or indexing throws.
        return new AwtPoint2D(node[idx].getDouble(1040), node[idx + 1].getDouble(1040));
    }

    /**
     * Get Point2D entry. Two double nodes are used.
     *
     * @param node the array of EED nodes
     * @param idx  the index where to extract the values
     * @return the point
     * @throws AppException if extracting the values fails
     */
    public static Vector2D getPair2D(final EedNode[] node, final int idx) throws AppException {
        return new Vector2D(node[idx].getDouble(1040), node[idx + 1].getDouble(1040));
    }

    /**
     * Get Vector3 entry. Three double nodes are used.
     *
     * @param node the array of EED nodes
     * @param idx  the index where to extract the values
     * @return the vector
     * @throws AppException if extracting the values fails
     */
    public static Vector3 getVector3(final EedNode[] node, final int idx) throws AppException {
        // Reads idx through idx+2 with the same codes used when writing a 3D point.
        return new Vector3(node[idx].getDouble(1010),
                node[idx + 1].getDouble(1020),
                node[idx + 2].getDouble(1030));
    }

    /**
     * Get Point3D entry. Three double nodes are used.
     *
     * @param node the array of EED nodes
     * @param idx  the index where to extract the values
     * @return the point
     * @throws AppException if extracting the values fails
     */
    public static Point32 getPoint32(final EedNode[] node, final int idx) throws AppException {
        return new Point32(node[idx].getDouble(1010),
                node[idx + 1].getDouble(1020),
                node[idx + 2].getDouble(1030));
    }

    /**
     * Get boolean entry.<br>
     * A short node is used, which is converted to a boolean.
     *
     * @param node the array of EED nodes
     * @param idx  the index where to extract the value
     * @return the boolean value
     * @throws AppException if extracting the value fails
     */
    public static boolean getBool(final EedNode[] node, final int idx) throws AppException {
        // Any nonzero short counts as true, not only 1.
        return getShort(node, idx) != 0;
    }
}
