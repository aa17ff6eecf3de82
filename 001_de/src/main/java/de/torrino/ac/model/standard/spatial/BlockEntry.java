package de.torrino.ac.model.standard.spatial;

/**
 * Value type of {@link SpatialModelConverter}'s static map of block entries. The converter creates
 * the map and uses nothing of its entries, so this class declares no members.
 */
final class BlockEntry {
}
