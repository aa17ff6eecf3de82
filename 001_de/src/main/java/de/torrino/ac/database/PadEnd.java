package de.torrino.ac.database;

/**
 * Class PadEnd
 *
 */

final class PadEnd implements Padding
{
}
