package de.torrino.ac.database;

/**
 * Class PadJustified
 *
 */

final class PadJustified implements Padding
{
}
