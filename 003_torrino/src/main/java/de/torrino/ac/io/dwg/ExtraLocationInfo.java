/*
 * Wraps a location string as extra info under its own tag, with a description key resolved through
 * the DWG message bundles.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.db.ExtraSimpleStringInfo;
import de.torrino.annotation.NotNull;

public class ExtraLocationInfo extends ExtraSimpleStringInfo {
   public static final String TAG = "ExtraLocationInfo";
   static final String I18N_TAG = TAG + ".description";

   public ExtraLocationInfo(@NotNull String location) {
      super(TAG, I18N_TAG, location);
   }
}
