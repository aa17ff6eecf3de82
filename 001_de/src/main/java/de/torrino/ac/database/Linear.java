/*
 * Combines Sized's bulge and width accessors with the Point2 type.
 */
package de.torrino.ac.database;

import unnamed.Point2;

public interface Linear extends Sized, Point2 {

}
