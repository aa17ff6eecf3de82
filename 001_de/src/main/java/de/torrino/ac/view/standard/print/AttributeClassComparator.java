/*
 * Orders print attributes by the canonical name of their runtime class; PrintAttributesDialog
 * keeps one shared instance to sort its table rows.
 */
package de.torrino.ac.view.standard.print;

import java.util.Comparator;

import javax.print.attribute.Attribute;

final class AttributeClassComparator implements Comparator<Attribute> {

  public int compareByClassName(Attribute a0, Attribute a1) {
    return a0.getClass().getCanonicalName().compareTo(a1.getClass().getCanonicalName());
  }

  @Override
  public int compare(Attribute a0, Attribute a1) {
    return compareByClassName(a0, a1);
  }
}
