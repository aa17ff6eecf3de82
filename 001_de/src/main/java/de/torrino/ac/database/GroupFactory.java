/*
 * Builds a default group value for a group code within a drawing.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.GroupValue;

interface GroupFactory {
  GroupValue create(short groupCode, Document drawing);
}
