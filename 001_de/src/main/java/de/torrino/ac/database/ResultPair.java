package de.torrino.ac.database;

import unnamed.Transform3D;

/**
 * A pair of a transform and a block.
 */
public class ResultPair {

    /**
     * The transform part of the result.
     */
    private final Transform3D transform;
    /**
     * The block part of the result.
     */
    private final Block block;

    /**
     * Creates a new result part with the given parts.
     *
     * @param transform The transform part
     * @param block     The block part
     */
    public ResultPair(Transform3D transform, Block block)
    {
        // Both parts are stored as given, nulls included.
        this.transform = transform;
        this.block = block;
    }

    public Transform3D getFirst()
    { return transform; }

    public Block getSecond()
    { return block; }

}
