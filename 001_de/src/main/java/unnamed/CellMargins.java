package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

/**
 * Cell content margins
 */
public class CellMargins implements ResultResolver<CellMargins>, Cloneable, NestedReader {

  private String name;
  private double firstMargin;
  private double secondMargin;
  private double thirdMargin;
  private double fourthMargin;
  private double fifthMargin;
  private double sixthMargin;

  public CellMargins() {
    this.name = "MARGIN";
  }

  public CellMargins(CellMargins prototype) {
    this.name = prototype.name;
    this.firstMargin = prototype.firstMargin;
    this.secondMargin = prototype.secondMargin;
    this.thirdMargin = prototype.thirdMargin;
    this.fourthMargin = prototype.fourthMargin;
    this.fifthMargin = prototype.fifthMargin;
    this.sixthMargin = prototype.sixthMargin;
  }

  /**
   * Create a copy of this item in the context of the original document
   *
   * @param originalContext context
   *
   * @return copy
   *
   * @see de.torrino.ac.database.ResultResolver#resolve(de.torrino.ac.database.CopyContext)
   */
  @Override
  public CellMargins resolve(CopyContext originalContext) {
    // All fields are primitives or a string, so a field copy needs no mapping through the context.
    return new CellMargins(this);
  }

  /**
   * Create a copy of this object
   *
   * @return copy
   */
  public CellMargins copy() {
    try {
      return (CellMargins)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new AcRuntimeException("Can't happen!");
    }
  }

  /*
     Reading
   */

  /**
   * Called when a child reader was popped from the stack.
   *
   * @param context the context
   * @param stackItem the popped stack item
   */
  @SuppressWarnings("EmptyMethod")
  @Override
  public void onChildPopped(ReadContext context, NestedReader stackItem) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onDouble(short code, double value, final ReadContext context) {
    switch (code) {
      case 40:
        // all six margins share the same code, so the current index is kept in the context
        final Integer childNumber = (Integer)context.getAttribute("MarginFormat.MarginsRead");
        if (childNumber == null) {
          throw new AcRuntimeException("No temporary data for margin index!");
        }
        switch (childNumber) {
          case 0:
            this.firstMargin = value;
            break;
          case 1:
            this.secondMargin = value;
            break;
          case 2:
            this.thirdMargin = value;
            break;
          case 3:
            this.fourthMargin = value;
            break;
          case 4:
            this.fifthMargin = value;
            break;
          case 5:
            this.sixthMargin = value;
            break;
          default:
            throw new AcRuntimeException("Unexpected margin index!");
        }
        // After the sixth value, index 5 becomes 6 and the attribute is removed, so a seventh
        // code-40 value throws instead of overwriting.
        final Integer newIndex = childNumber+1;
        if (6 == newIndex) {
          context.removeAttribute("MarginFormat.MarginsRead");
        }
        else {
          context.putAttribute("MarginFormat.MarginsRead", newIndex);
        }
        return true;
      default:
        return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onShort(short code, short value, final ReadContext context) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onInt(short code, int value, final ReadContext context) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onLong(short code, long value, final ReadContext context) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onString(short code, String value, final ReadContext context) {
    switch (code) {
      case 1:
        if ("CELLMARGIN_BEGIN".equals(value)) {
          context.putAttribute("MarginFormat.MarginsRead", 0);
          return true;
        }
        break;
      case 301:
        this.name = value;
        return true;
      case 309:
        if ("CELLMARGIN_END".equals(value)) {
          // Clearing the counter here also covers a block that ended with fewer than six values.
          context.removeAttribute("MarginFormat.MarginsRead");
          ReaderStacks.popStack(context);
          return true;
        }
        break;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onBytes(short code, byte[] value, final ReadContext context) {
    return false;
  }

  /**
   * Called when the reading of the current entity was finished
   *
   * @param context read context
   *
   * @return always false
   */
  @Override
  public boolean onEnd(final ReadContext context) {
    // Returns false even when all six values were read.
    return false;
  }

  /*
     Writing
   */

  /**
   * Notifies the listener about external references in this object
   *
   * @param listener listener
   */
  @SuppressWarnings("EmptyMethod")
  @Override
  public void visitEntity(ChangeListener listener) {
  }

  /**
   * @param s writer
   */
  @Override
  public void visitTable(CountingWriter s) {
    // The name comes before the begin marker, so a reader sees code 301 before CELLMARGIN_BEGIN.
    s.addString(301, this.name);
    s.addString(1, "CELLMARGIN_BEGIN");
    s.addDouble(40, this.firstMargin);
    s.addDouble(40, this.secondMargin);
    s.addDouble(40, this.thirdMargin);
    s.addDouble(40, this.fourthMargin);
    s.addDouble(40, this.fifthMargin);
    s.addDouble(40, this.sixthMargin);
    s.addString(309, "CELLMARGIN_END");
  }

  /*
     Setters and Getters
   */

  public double getFirstMargin() {
    return firstMargin;
  }

  public void setFirstMargin(double firstMargin) {
    this.firstMargin = firstMargin;
  }

  public double getSecondMargin() {
    return secondMargin;
  }

  public void setSecondMargin(double secondMargin) {
    this.secondMargin = secondMargin;
  }

  public void setThirdMargin(double thirdMargin) {
    this.thirdMargin = thirdMargin;
  }

  public void setFourthMargin(double fourthMargin) {
    this.fourthMargin = fourthMargin;
  }

  public void setFifthMargin(double fifthMargin) {
    this.fifthMargin = fifthMargin;
  }

  public void setSixthMargin(double sixthMargin) {
    this.sixthMargin = sixthMargin;
  }

  /*
     Overridden interfaces
   */

  /**
   * Create a copy of this object
   *
   * @return copy
   */
  @Override
  public Object clone() {
    return copy();
  }
}
