/*
 * Extends the shared attribute state with ATTDEF data: a prompt text read and written as group 3,
 * and a prompt-enabled switch. The switch decides whether the text or the tag is displayed and
 * whether the definition is drawn. The prompt is written through the writeDxfFields hook that
 * AttributeBase.visitTable calls.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;

import java.util.Collection;

import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.Transform3D;

/**
 * The ATTDEF entity.
 */
public class AttributeDefinition extends AttributeBase<AttributeDefinition> {
  protected String questionText;
  private boolean promptEnabled;

  AttributeDefinition(Document document) { super(document); }

  @Override
  protected void copyFrom(DbObject<?> e, CopyContext k) {
    super.copyFrom(e, k);

    final AttributeDefinition v1 = (AttributeDefinition) e;

    questionText = v1.questionText;
  }

  @Override
  protected AttributeDefinition newCopy(Document document) {
    return new AttributeDefinition(document);
  }

  @Override
  public boolean onString(short code, String value, unnamed.ReadContext context) {
    switch (code) {
      case 3:
        questionText = value;
        return true;
      default:
        return super.onString(code, value, context);
    }
  }

  public void setQuestionText(String questionText) {
    // The comparison handles null, so a change to or from null also fires the event, and an equal
    // value fires none.
    if (questionText == null ? this.questionText != null : !questionText.equals(this.questionText)) {
      String oldQuestion = this.questionText;
      this.questionText = questionText;
      firePropertyChange("ATTDEF.questionText", oldQuestion, questionText);
    }
  }

  @Override
  public String getDisplayText() {
    // With prompting enabled the attribute's text is shown; otherwise its tag is shown.
    return promptEnabled
      ? getText()
      : tag;
  }

  @Override
  public <S> void accept(EntityTypes<S> dispatcher, S userData) {
    dispatcher.visit(this, userData);
  }

  @Override
  public void render(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected void writeDxfFields(CountingWriter writer) {
    super.writeDxfFields(writer);
    // Written as group 3 after the base's 280 group, and skipped when it equals the null default.
    writer.writeStringIfChanged(3, questionText, null);
  }


  @Override
  public void collect(Collection<Node> out) {
    super.collect(out);

    out.add(ValueEntry.create("infATTDEFquestionText", questionText, new int[]{3}));
  }

  @Override
  public EntityType getEntityType() {
    return EntityTypes.ATTDEF;
  }

  @Override
  public String getTypeName() {
    return "ATTDEF";
  }

  /**
   * for internal use only!
   * @param promptEnabled whether prompting is enabled
   */
  void setPromptEnabled(boolean promptEnabled) {
    this.promptEnabled = promptEnabled;
  }

  public boolean isPromptEnabled() {
    return promptEnabled;
  }

  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion version) {
    // Returns false for every version passed in.
    return false;
  }

  @Override
  public void drawWithMode(BoundingBox bounds, Transform3D matrix, ReferenceLoadMode mode) {
    if (isEffectivelyVisible()) {
      super.drawWithMode(bounds, matrix, mode);
    }
  }

  /**
   * Attribute definitions are drawn unless prompting is enabled,
   * in which case only fixed ones are drawn.
   */
  public boolean isEffectivelyVisible() {
    // Example: with prompting on and no Fixed flag this is false, so drawWithMode draws nothing;
    // with prompting off every definition is drawn.
    return !isPromptEnabled() || getFlags().contains(ViewportStyle.Fixed);
  }
}
