/*
 * Reads WIPEOUTVARIABLES records: a signed-int class version followed by a short frame display
 * code. The code is mapped to a DisplayState, with DisplayAndPlot as the fallback for unknown
 * codes.
 */
package unnamed;

import de.torrino.ac.database.DisplayState;
import de.torrino.ac.database.WipeoutVariables;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Reads {@link WipeoutVariables} instances from a DWG file.
 *
 */
class WipeoutVariablesReader extends AbstractEntryCodec<WipeoutVariables> {
  @Override
  protected WipeoutVariables create(DwgFormatReader reader) {
    return new WipeoutVariables(reader.getDocument());
  }

  @Override
  protected void readFields(DwgFormatReader reader, WipeoutVariables tableRecord) {
    // The class version must be read before the frame display short to keep the stream aligned.
    tableRecord.setClassVersion(reader.readSignedInt());
    // An unrecognised code yields DisplayAndPlot instead of failing the read.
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
