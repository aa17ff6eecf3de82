package de.torrino.ac.database;

/**
 * Class AffinityAfter
 *
 */

final class AffinityAfter implements Marker
{
}
