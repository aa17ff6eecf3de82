package unnamed;

import de.torrino.ac.database.Solid;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ArcReader extends AbstractCircleReader<Solid> {

    @Override
    protected Solid create(DwgFormatReader input) {
        return new Solid(input.getDocument());
    }

    @Override
    public String getDxfName() {
        return "ARC";
    }

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              Solid value) {
        // Base fields come first. Then the start and end angles follow, both in radians.
        super.readFields(input, record, value);
        value.setStartAngle( Angle.fromRadians(input.readDouble()) );
        value.setEndAngle( Angle.fromRadians(input.readDouble()) );
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbArc";
    }
}
