/*
 * Kinds of view an element can belong to, with Other as the catch-all.
 */
package unnamed;

public enum ViewKind
{
   Model,
   Paper,
   Layout,
   VPort,
   View,
   Other
}
