package de.torrino.ac.database;

/**
 * Class PadCentered
 *
 */

final class PadCentered implements Padding
{
}
