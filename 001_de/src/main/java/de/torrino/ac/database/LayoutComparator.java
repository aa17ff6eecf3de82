/*
 * Orders layouts so a layout named exactly Model comes first, two such layouts tie, and all others
 * follow by ascending tab order.
 */
package de.torrino.ac.database;

import java.util.Comparator;

/**
 * Compare Layouts.
 *
 */
final class LayoutComparator implements Comparator<Layout>
{
  public int compareLayouts(final Layout lay1, final Layout lay2)
  {
    if ("Model".equals(lay1.getEntryName()))
      return "Model".equals(lay2.getEntryName()) ? 0 : -1;
    if ("Model".equals(lay2.getEntryName()))
      return 1;
    // Shorts promote to int, so the difference cannot overflow: tab orders 2 and 5 give -3.
    return lay1.getTabOrder() - lay2.getTabOrder();
  }

  @Override
  public int compare(final Layout lay1, final Layout lay2)
  {
    return compareLayouts(lay1, lay2);
  }
}
