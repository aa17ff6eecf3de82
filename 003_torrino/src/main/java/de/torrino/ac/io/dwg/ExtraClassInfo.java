/*
 * Labels an object with its class number and DXF name as one string.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.db.ExtraSimpleStringInfo;
import de.torrino.annotation.NotNull;

public class ExtraClassInfo extends ExtraSimpleStringInfo {
   public static final String TAG = "ExtraClassInfo";
   static final String I18N_TAG = TAG + ".description";

   public ExtraClassInfo(int number, @NotNull String dxfName) {
      // For number 500 and "X", the stored value is "500:X".
      super(TAG, I18N_TAG, String.format("%d:%s", number, dxfName));
   }
}
