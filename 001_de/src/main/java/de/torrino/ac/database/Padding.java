package de.torrino.ac.database;

/**
 * Class Padding
 *
 */

interface Padding
{
}// Padding
