package de.torrino.ac.database;

/**
 * A marker interface to identify all edges implemented for
 * {@link HatchBoundsCompound}.
 */
public interface HatchEdge extends BoundedEntity
{
}
