package de.torrino.ac.database;

/**
 * Class AffinityBefore
 *
 */

final class AffinityBefore implements Marker
{
}
