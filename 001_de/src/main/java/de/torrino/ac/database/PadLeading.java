package de.torrino.ac.database;

/**
 * Class PadLeading
 *
 */

final class PadLeading implements Padding
{
}
