/*
 * Combines Sized's bulge and width accessors with ModelEvent and adds no members.
 */
package de.torrino.ac.database;

import unnamed.ModelEvent;

public interface Segment extends Sized, ModelEvent {

}
