package de.torrino.ac.database;

/**
 * Class PadTrailing
 *
 */

final class PadTrailing implements Padding
{
}
