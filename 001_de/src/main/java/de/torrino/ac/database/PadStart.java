package de.torrino.ac.database;

/**
 * Class PadStart
 *
 */

final class PadStart implements Padding
{
}
