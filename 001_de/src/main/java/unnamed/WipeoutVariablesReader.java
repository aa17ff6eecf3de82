package unnamed;

import de.torrino.ac.database.DisplayState;
import de.torrino.ac.database.ImageSettings;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reads {@link ImageSettings} instances from a DWG file.
 *
 */
class WipeoutVariablesReader extends AbstractEntryCodec<ImageSettings> {
  @Override
  protected ImageSettings create(DwgFormatReader reader) {
    return new ImageSettings(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, ImageSettings tableRecord) {
    // The class version precedes the frame display setting in the stream.
    tableRecord.setClassVersion(reader.readSignedInt());
    // Unknown codes fall back to DisplayAndPlot, which is passed as the default.
    tableRecord.setFrameDisplay(DisplayState.fromCodeOrDefault(reader.readShort(), DisplayState.DisplayAndPlot));
  }

  @Override
  public String getDxfName() {
    return "WIPEOUTVARIABLES";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbWipeoutVariables";
  }
}
