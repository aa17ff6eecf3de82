package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcHandle;

import java.util.Comparator;

/**
 * A small helper class for storing a pair of handle and location.
 */
public class HandleLocation {
   /**
    * A {@code Comparator<HandleLocation>} that sorts by the contained handle
    */
   public static final Comparator<HandleLocation> BY_HANDLE_SORTER
           = (o1, o2) -> AcHandle.UNSIGNED_LONG_COMPARATOR.compare(o1.handle, o2.handle);
   /**
    * A {@code Comparator<HandleLocation>} that sorts by the contained location
    */
   public static final Comparator<HandleLocation> BY_LOCATION_SORTER
           = (o1, o2) -> AcHandle.UNSIGNED_LONG_COMPARATOR.compare(o1.location, o2.location);
   /**
    * Both comparators treat these values as unsigned, so values with the top bit set sort after
    * all others.
    */
   final long handle;
   final long location;

   public HandleLocation(long handle, long location) {
      this.handle = handle;
      this.location = location;
   }

   @Override
   public String toString() {
      // The handle is printed in AcHandle's format, the location as plain signed decimal.
      return "HandleLocation{" +
              "handle=" + AcHandle.toString(handle) +
              ", location=" + location +
              '}';
   }
}
