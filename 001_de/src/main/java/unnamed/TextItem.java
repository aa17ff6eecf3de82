/*
 * Subtype of TextSource that adds no members of its own.
 */
package unnamed;

public interface TextItem extends TextSource
{
}
