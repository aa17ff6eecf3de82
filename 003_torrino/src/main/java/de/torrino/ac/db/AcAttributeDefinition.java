/*
 * Models an attribute definition entity (ATTDEF) with a question text and an in-block flag. The
 * question text is read from DXF group 3, written back after the superclass data, copied in
 * deepCopyFrom and reported through collectProperties. setQuestionText fires a property change
 * only when the value really changes. The in-block flag, set from inside this package, chooses the
 * display text and, through isDisplayed, whether addBounds adds anything.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;

import java.util.function.Consumer;

public class AcAttributeDefinition extends AcAttributeBase<AcAttributeDefinition>
{
  public static final String ENTITY_TYPE = "ATTDEF";
  public static final String AUTOCAD_CLASS_NAME = "AcDbAttributeDefinition";

  /**
   * Property name passed to firePropertyChange when the question text changes.
   */
  public static final String PROPERTY_QUESTION_TEXT = ENTITY_TYPE + ".questionText";

  /**
   * The question text for an object in a dialog box
   */
  protected String questionText;

  /**
   * Flag: this attribute definition is in a block definition
   */
  private boolean inBlock;

  /**
   * Public constructor that starts from a text style; the package-private constructor below serves
   * create.
   */
  public AcAttributeDefinition(@NotNull AcTextStyle textStyle)
  {
    super(textStyle);
  }

  AcAttributeDefinition(@NotNull Drawing target)
  {
    super(target);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context)
  {
    super.deepCopyFrom(source, context);
    AcAttributeDefinition a = (AcAttributeDefinition)source;
    // inBlock is not copied here, so a copy reports false until setInBlock is called.
    questionText = a.questionText;
  }

  @Override
  @NotNull
  protected AcAttributeDefinition create(@NotNull Drawing target)
  {
    return new AcAttributeDefinition(target);
  }

  @Override
  public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state)
  {
    switch (code)
    {
      // Group 3 holds the question text; every other string group goes to the superclass.
      case 3:
        questionText = value;
        return true;
      default:
        return super.setGroup(code, value, state);
    }
  }

  public String getQuestionText()
  {
    return questionText;
  }

  public void setQuestionText(@Nullable String v)
  {
    // Null-safe change test: null to null or "A" to "A" fires nothing, while null to "A" or "A" to
    // null fires an event.
    if (v == null ? questionText != null : !v.equals(questionText))
    {
      String oldValue = questionText;
      questionText = v;
      firePropertyChange(PROPERTY_QUESTION_TEXT, oldValue, v);
    }
  }

  @NotNull
  @Override
  public String getDisplayText()
  {
    // Inside a block the attribute text is shown; otherwise the tag is shown.
    return inBlock ? getText() : attribTag;
  }

  @Override
  public <S> void convert(@NotNull AcConverter<S> converter, final S flags)
  {
    // Double dispatch: the converter's ATTDEF overload is chosen by the static type of this.
    converter.convert(this, flags);
  }

  @Override
  public void accept(@NotNull AcEntityVisitor convert)
  {
    convert.visit(this);
  }


  @Override
  protected void writeAfterMarker(@NotNull ExtendedDxfWriter w) throws AcException
  {
    super.writeAfterMarker(w);
    // Written as group 3, the code that setGroup reads it from.
    w.write(3, questionText, null);
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> propertyInfoConsumer)
  {
    super.collectProperties(propertyInfoConsumer);
    // The property key joins "inf", the entity type and "questionText", and names group 3 as its
    // source.
    propertyInfoConsumer.accept(ObjectPropertyInfo.get("inf" + ENTITY_TYPE + "questionText", questionText, new int[]{3}));
  }

  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum()
  {
    return AcConverter.ENTITY_TYPE_ATTDEF;
  }

  @Override
  @NotNull
  public String getEntityType()
  {
    return ENTITY_TYPE;
  }

  void setInBlock(final boolean inBlock)
  {
    this.inBlock = inBlock;
  }

  public boolean isInBlock()
  {
    return inBlock;
  }

  @Override
  public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trans, @NotNull RayBoundsHandling rayBounding, boolean ownerLayerVisible)
  {
    // A definition that is not displayed adds nothing to the bounds.
    if (isDisplayed())
    {
      super.addBounds(bounds, trans, rayBounding, ownerLayerVisible);
    }
  }

  /**
   * Checks, whether this attribute definition is displayed or not.
   * <p>
   * The attribute is displayed only, if
   * (!inBlock || is fixed(non movable) attribute)
   *
   * @return <code>true</code>, if the attribute is displayed; otherwise <code>false</code>.
   */
  public boolean isDisplayed()
  {
    //noinspection SimplifiableIfStatement
    if (isInBlock())
    {
      // Inside a block, only definitions with the Fixed flag are displayed.
      return getAttributeFlags().isSet(AttributeFlags.Fixed);
    }
    return true;
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version)
  {
    // Returns false for every version.
    return false;
  }
}
