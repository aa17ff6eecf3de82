package unnamed;

/**
 * Color record read in the extended color form, with a fixed type code of 0x16.
 */
public class ExtendedColorEntity extends ColorEntity
{
  // region Constructor

  public ExtendedColorEntity(ProxyReader reader)
  {
    // Unlike the ACI color read, this form does not realign the reader position afterwards.
    super(reader.readColorValue());
  }

  // endregion
  // region Overrides from Command
  @Override
  public int getTypeCode()
  {
    return 0x16;
  }

  // endregion
  // region Overrides from Command

  @Override
  public String getName()
  {
    return "Extended Color";
  }

// endregion
}
