package unnamed;

import de.torrino.ac.io.dwg.ObjectDataReader;

public class LeaderVertex {

    public static final Converter<LeaderVertex,LeaderVertex> COMBINER =
        new LeaderVertexCopier();

    /**
     * The no-argument constructor sets both points to the origin.
     */
    Point2 first;
    Point2 second;

    /**
    * Creates a LeaderVertex
    */
    LeaderVertex() {
        first = Point3.ORIGIN;
        second = Point3.ORIGIN;
    }

    /**
    * Creates an unshared copy of the specified object
    * @param other The LeaderVertex to be copied
    */
    public LeaderVertex(LeaderVertex other) {
        // Copies both points, so a later change to either vertex leaves the other alone.
        first = other.first.getCopy();
        second = other.second.getCopy();
    }

    LeaderVertex(ObjectDataReader reader) {
        first = reader.readPoint3D();
        second = reader.readPoint3D();
    }

}
