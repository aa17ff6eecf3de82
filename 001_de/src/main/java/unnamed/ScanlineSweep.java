package unnamed;

/**
 * A scanline algorithm on horizontal layers to sweep the model to the very front/back.
 */
public class ScanlineSweep {

    private static final Converter<ModelEvent, HullNode> NODE_CONVERTER = new NodeToPoint();

    /**
     * The smallest z layer (first layer starts there).
     */
    private final double minZ;
    /**
     * The highest z value of the last layer.
     */
    private final double maxZ;

    /**
     * The height of one layer.
     */
    private final double layerHeight;
    /**
     * The bounding boxes of the layers.
     */
    private final LayerBounds[] layers;

    /**
     * Constructs a new, empty sweep algorithm for the given z range and number of layers.
     *
     * @param minZ      the smallest z layer (first layer starts there)
     * @param maxZ      the highest z value of the last layer
     * @param numLayers the number of layers
     */
    public ScanlineSweep(double minZ, double maxZ, int numLayers) {
        double diff = maxZ - minZ;
        if (diff <= 0) {
            throw new IllegalArgumentException("maxZ has to be greater than minZ!");
        }
        if (numLayers <= 0) {
            throw new IllegalArgumentException("numLayers has to be positive!");
        }
        this.minZ = minZ;
        // Widens the range by a tiny relative amount so a point exactly at maxZ floors into the
        // last layer. For example, with minZ 0, maxZ 10 and 5 layers, the height is about
        // 2.00000002, and z = 10 gives index 4.
        this.maxZ = maxZ + diff * 1e-8;
        layerHeight = (this.maxZ - this.minZ) / numLayers;
        // There is one slot more than there are layers, because every point is also added to the
        // boundary above its slab. Index numLayers holds the top boundary.
        layers = new LayerBounds[numLayers + 1];
    }

    /**
     * Returns the layer index for a given point and adds the point to this layer and the next one
     * if it is inside the range.
     *
     * @param p the point to add
     * @return a layer index between 0 and <code>numLayers - 1</code>
     */
    public int layerIndex(Point2 p) {
        int layerIndex = (int) Math.floor((p.getZ() - minZ) / layerHeight);
        // A clamped point, below minZ or at or above the top, returns the border index but is not
        // added to any layer.
        if (layerIndex < 0) {
            return 0;
        }
        if (layerIndex >= layers.length - 1) {
            return layers.length - 2;
        }

        // A point between boundaries i and i+1 widens both boundary boxes, so the boxes cover
        // everything inside the slab.
        addToLayer(layerIndex, p.getX(), p.getY());
        addToLayer(layerIndex + 1, p.getX(), p.getY());
        return layerIndex;
    }

    /**
     * Adds all layers of the given edge to the scanline algorithm.
     *
     * @param p1 the first end point of the edge
     * @param p2 the second end point of the edge
     */
    public void addEdge(Point2 p1, Point2 p2) {
        if (p1.getZ() > p2.getZ()) {
            addEdge(p2, p1);
        }
        int i1 = layerIndex(p1);
        int i2 = layerIndex(p2);
        // Both ends lie in the same slab, and the endpoint additions already cover it.
        if (i1 == i2) {
            return;
        }
        double p1X = p1.getX();
        double p1Y = p1.getY();
        double p1Z = p1.getZ();
        double dx = p2.getX() - p1.getX();
        double dy = p2.getY() - p1.getY();
        double dz = p2.getZ() - p1.getZ();

        // Adds the crossing point at each boundary above the lower end's slab, and dz is nonzero
        // because the ends fall in different slabs. For example, with minZ 0, height 2 and p1 z =
        // 1, p2 z = 5, boundary 1 gives zFactor 1, so x = p1X + dx/4.
        for (int i = i1 + 1; i <= i2; i++) {
            double zFactor = (minZ + i * layerHeight - p1Z);
            double x = p1X + zFactor * dx / dz;
            double y = p1Y + zFactor * dy / dz;
            addToLayer(i, x, y);
        }
    }

    private void addToLayer(int layerIndex, double x, double y) {
        LayerBounds old = layers[layerIndex];
        if (old != null) {
            old.extend(x, y);
        } else {
            // The first point on a boundary starts a zero-size box at that boundary's z.
            LayerBounds newLayerBounds = new LayerBounds(x, y, minZ + layerIndex * layerHeight);
            layers[layerIndex] = newLayerBounds;
        }
    }

    /**
     * Returns a range pair where the model is all "far back" resp. "far front".
     *
     * @param startZ the start of the split range
     * @param left   whether to sweep the layers from the top down to <code>startZ</code> (<code>true</code>)
     *               or from the bottom up to <code>startZ</code> (<code>false</code>)
     * @return a range pair where the model is all "far back" and resp. "far front";
     * <code>null</code> means that no more division can be done
     */
    public SweepRange sweep(double startZ, boolean left) {
        // Returns null when startZ is already at the end of the range in the sweep direction.
        if (left) {
            if (startZ >= maxZ) {
                return null;
            }
        } else {
            if (startZ <= minZ) {
                return null;
            }
        }

        HullNode xMin = null;
        HullNode xMax = null;
        HullNode yMin = null;
        HullNode yMax = null;
        // In both directions the prepending in newNode leaves the head at the smallest distance
        // from startZ, with distances increasing along the chain.
        if (left) {
            for (int i = layers.length - 1; i >= 0; i--) {
                LayerBounds layer = layers[i];
                if (layer == null) {
                    continue;
                }
                double z = layer.z - startZ;
                xMin = newNode(layer.minX, z, xMin);
                yMin = newNode(layer.minY, z, yMin);
                xMax = newNode(layer.maxX, z, xMax);
                yMax = newNode(layer.maxY, z, yMax);
            }
        } else {
            for (LayerBounds layer : layers) {
                if (layer == null) {
                    continue;
                }
                double z = startZ - layer.z;

                xMin = newNode(layer.minX, z, xMin);
                yMin = newNode(layer.minY, z, yMin);
                xMax = newNode(layer.maxX, z, xMax);
                yMax = newNode(layer.maxY, z, yMax);
            }
        }

        // All four chains grow together, so a null xMin means no layer was filled at all.
        if (xMin == null) {
            return null;
        }
        // The min chains and the max chains are trimmed with opposite orientation.
        trimChain(xMin, false);
        trimChain(yMin, false);
        trimChain(xMax, true);
        trimChain(yMax, true);

        BridgePoint xRange = computeBridge(xMin, xMax);
        BridgePoint yRange = computeBridge(yMin, yMax);
        return new SweepRange(xRange.position, yRange.position, xRange.angle, yRange.angle);
    }

    /**
     * Returns whether we have a layer filled for each z range.
     *
     * @return whether the layers are filled
     */
    public boolean allLayersFilled() {
        return Collections2.all(layers, Collections2.NOT_NULL);
    }

    /**
     * Returns the bridge between the two chains.
     *
     * @param smaller the chain of the smaller values
     * @param wider   the chain of the wider values
     * @return the bridge between the two chains
     */
    private static BridgePoint computeBridge(HullNode smaller, HullNode wider) {
        // Refinement starts at the far end of the smaller chain and at the head of the wider
        // chain.
        return refineBridge(smaller.last(), wider);
    }

    private static BridgePoint refineBridge(HullNode smaller, HullNode wider) {
        // do some iteration to get better bounds
        BridgePoint ret = midpointBridge(smaller, wider);
        // Moves the smaller chain toward its head, or the wider chain toward its tail, while the
        // neighbouring edge angle beats the current bridge. Each step recurses, so the depth grows
        // with chain length.
        if (smaller.prev != null && (2 * Math.atan((smaller.prev.x - smaller.x) / (smaller.y - smaller.prev.y)) < ret.angle)) {
            return refineBridge(smaller.prev, wider);
        }
        if (wider.next != null && (2 * Math.atan((wider.next.x - wider.x) / (wider.next.y - wider.y)) > ret.angle)) {
            return refineBridge(smaller, wider.next);
        }
        return ret;
    }

    /**
     * Returns the bridge point between the two given nodes.
     */
    private static BridgePoint midpointBridge(HullNode smaller, HullNode wider) {
        // This is where the line from (smaller.x, smaller.y) to (wider.x, -wider.y) meets y = 0,
        // and it needs a nonzero y sum. For example, (0,1) and (4,3) give px 1 and angle π/2.
        double px = (smaller.x * wider.y + smaller.y * wider.x) / (smaller.y + wider.y);
        return new BridgePoint(px, 2 * Math.atan((px - smaller.x) / smaller.y));
    }

    /**
     * Returns a new node placed before the given one.
     */
    private static HullNode newNode(double x, double y, HullNode orig) {
        HullNode node = new HullNode(x, y);
        node.next = orig;
        if (orig != null) {
            orig.prev = node;
        }
        return node;
    }

    /**
     * Transforms a layer chain to a convex polygon.
     *
     * @param i the first node of the chain
     * @param r the orientation of the chain
     */
    private static void trimChain(HullNode i, boolean r) {
        // remove reflex nodes
        for (HullNode link = i; link != null; ) {
            // After a removal it steps back to recheck the predecessor, whose turn may now be
            // reflex. It never steps back past the head.
            if (link.removeIfReflex(r) && link.prev != null) {
                link = link.prev;
            } else {
                link = link.next;
            }
        }

        // cut the chain where it turns back
        HullNode currentEnd = i;
        // Cuts at the first node whose x does not strictly advance, which means increasing x for
        // max chains and decreasing x for min chains.
        for (HullNode candidate = currentEnd.next; candidate != null; ) {
            double dx = candidate.x - currentEnd.x;
            if (r ? (dx <= 0) : (dx >= 0)) {
                currentEnd.next = null;
                break;
            } else {
                currentEnd = candidate;
                candidate = candidate.next;
            }
        }
    }
}
