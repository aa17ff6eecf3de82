/*
 * Gathers block settings and applies them to a Block in writeTo, always attaching the record
 * passed to the constructor.
 */
package unnamed;

import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlockTableRecord;

public class StyleSettings {
  private final BlockTableRecord document;
  /**
   * The origin and empty-string defaults let writeTo run before any setter is called.
   */
  private Point2 colorValue = Point2.ORIGIN;
  private String prefix = "";
  private String suffix = "";


  public StyleSettings(BlockTableRecord document) {
    this.document = document;
  }

  public void writeTo(Block block) {
    block.setBlockRecord(document);
    // The point kept as colorValue becomes the block's base point.
    block.setBasePoint(colorValue);
    block.setTypeName(prefix);
    block.setExternalPath(prefix);
    block.setDescription(suffix);
  }

  public void setColorValue(Point2 v) {
    this.colorValue = v;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public BlockTableRecord getDocument() {
    return document;
  }
}
