package de.torrino.ac.view.swing;

import de.torrino.autocad.DrawingReference;

import java.util.Comparator;

/**
 * This is a raw Comparator: compare casts both arguments, so anything but DrawingReference throws
 * ClassCastException.
 */
final class NameComparator implements Comparator
  {
      public int compareNames(DrawingReference c1, DrawingReference c2)
    {
		// Order follows the natural ordering of the paths; a null path on c1 throws.
		return c1.getPath().compareTo(c2.getPath());
    }

    /**
	 * See the {@link Comparator#compare(Object,Object)} method
	 */
	@Override
	public int compare(Object o1, Object o2)
    {
        // Cast the objects to DrawingReferences
        DrawingReference c1 = (DrawingReference) o1,
            c2 = (DrawingReference) o2;
        // Call the local compare method
        return compareNames(c1, c2);
    }
}
