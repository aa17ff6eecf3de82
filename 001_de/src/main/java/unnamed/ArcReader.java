/*
 * Reads an arc by reusing the circle fields of AbstractCircleReader and then reading the start and
 * end angles, stored in radians.
 */
package unnamed;

import de.torrino.ac.database.Arc;
import de.torrino.ac.io.dwg.DwgFormatReader;

class ArcReader extends AbstractCircleReader<Arc> {

    @Override
    protected Arc create(DwgFormatReader input) {
        return new Arc(input.getDocument());
    }

    @Override
    public String getDxfName() {
        return "ARC";
    }

    @Override
    protected void readFields(DwgFormatReader input,
                              ChunkRecord record,
                              Arc value) {
        // The circle fields come before the angles in the stream, so the base read must run first.
        super.readFields(input, record, value);
        value.setStartAngle( Angle.fromRadians(input.readDouble()) );
        value.setEndAngle( Angle.fromRadians(input.readDouble()) );
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbArc";
    }
}
