/*
 * Holds a comment string under the fixed comment code 999 and writes it through the writer's
 * string write. The code cannot change: recoding to 999 returns this instance, and any other code
 * throws AcException.
 */
package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;

import java.util.List;

/***************************************************
 * Comment-Group
 *
 **************************************************/
public final class DxfCommentGroup extends DxfGroup {
  /** Value of this Group */
  @NotNull private final String comment;

  /***************************************************
   * Simple constructor
   *
   * @param comment comment to be put into the file
   **************************************************/
  public DxfCommentGroup(@NotNull final String comment) {
    // COMMENT_NUM equals GROUP_COMMENT; both are 999.
    super(DxfGroupConstants.COMMENT_NUM);
    this.comment = comment;
  }

  @Override
  @NotNull
  public Object getContent() {
    return this.comment;
  }

  @Override
  public void write(@NotNull final DxfWriter writer) throws AcException {
    writer.write(getCode(), this.comment);
  }

  @NotNull
  public String getComment() {
    return this.comment;
  }

  @Override
  @NotNull
  public DxfGroup getRecodedGroup(final short code)
  throws AcException {
    if (code == DxfGroupConstants.COMMENT_NUM)
      return this;
    // The message carries the rejected code and the label COMMENT.
    throw new AcException("err!GroupCode", code, "COMMENT");
  }

  @Override
  @NotNull
  public List<DxfGroup> flatten() {
    // A comment has no nested groups, so it flattens to a list holding only itself.
    return Types.<DxfGroup>asList(this);
  }
}
