/*
 * Outcomes a name clash check can report for a record.
 */
package de.torrino.ac.database;

/**
 * NameClashResult enum
 */
public enum NameClashResult
{
    /**
     * NoClashChecker returns this for every record.
     */
    NoClash,
    AllowedClash,
    Renamed,
    SubstituteOld,
    SubstituteStandard,
}
