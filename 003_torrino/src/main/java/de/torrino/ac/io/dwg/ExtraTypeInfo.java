/*
 * Wraps the given string as extra info under its own tag, whose description key maps to "Object
 * Type" in the DWG bundle.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.db.ExtraSimpleStringInfo;
import de.torrino.annotation.NotNull;

public class ExtraTypeInfo extends ExtraSimpleStringInfo {
   public static final String TAG = "ExtraTypeInfo";
   static final String I18N_TAG = TAG + ".description";

   public ExtraTypeInfo(@NotNull String location) {
      super(TAG, I18N_TAG, location);
   }
}
