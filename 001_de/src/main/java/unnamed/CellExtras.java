package unnamed;

/**
 * Geometry of a cell's content as stored in DWG: distances to the content's top left corner and
 * centre, content size, cell size and flags.
 */
public class CellExtras {
  /**
   * The two vectors stay null and the numbers and the flag stay 0 until their setters are called.
   */
  private Vec3 firstMargin;
  private Vec3 secondMargin;
  private double thirdMargin;
  private double fourthMargin;
  private double fifthMargin;
  private double sixthMargin;
  private int flag;

  /**
   * @param distance distance to the content's top left corner
   */
  public void setFirstMargin(Vec3 distance) {
    // Keeps the reference passed in, null included, without copying it.
    this.firstMargin = distance;
  }

  /**
   * @param distance distance to the content's centre
   */
  public void setSecondMargin(Vec3 distance) {
    this.secondMargin = distance;
  }

  /**
   * @param contentWidth width of the content
   */
  public void setThirdMargin(double contentWidth) {
    // Taken as given; negative or non-finite sizes are not rejected.
    this.thirdMargin = contentWidth;
  }

  /**
   * @param contentHeight height of the content
   */
  public void setFourthMargin(double contentHeight) {
    this.fourthMargin = contentHeight;
  }

  /**
   * @param width width of the cell
   */
  public void setFifthMargin(double width) {
    this.fifthMargin = width;
  }

  /**
   * @param height height of the cell
   */
  public void setSixthMargin(double height) {
    this.sixthMargin = height;
  }

  public void setFlag(int flag) {
    // Stored as given, with no check on which bits are set.
    this.flag = flag;
  }
}
