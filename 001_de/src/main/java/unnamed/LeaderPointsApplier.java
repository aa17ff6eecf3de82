/*
 * Deferred task that hands a leader's vertex list to the leader, first inserting a dogleg point
 * when the hook line is on and the list is not empty.
 */
package unnamed;

import de.torrino.ac.database.Leader;
import java.util.List;

class LeaderPointsApplier implements Runnable {
    final Leader     leader;
    final List            vertices;
    final LeaderReader    owner;

    LeaderPointsApplier( final LeaderReader owner, final Leader leader, final List vertices ) {
        super();
        this.owner = owner;
        this.leader = leader;
        this.vertices = vertices;
    }

    @Override
    public void run() {
        if ( this.leader.isHookline() && !this.vertices.isEmpty() ) {
            // The dogleg length is the scaled arrow size, negated when the hook line is not
            // horizontal; for example, a size of 2.5 gives an offset of -2.5 along the horizontal
            // direction.
            double doglegLength = this.leader.getDimParams().getScaledArrowSize();
            if ( !this.leader.isHooklineHorizontal() ) {
                doglegLength *= -1;
            }
            final int lastIndex = this.vertices.size() - 1;
            final Point2 beforeDoglegPoint = (Point2)this.vertices.get( lastIndex );
            // The new point is inserted at lastIndex, so it sits just before the last vertex,
            // which moves back one place.
            this.vertices.add( lastIndex, beforeDoglegPoint.plus( this.leader.getHorizontalDirection().multiply( doglegLength ) ) );
        }
        this.leader.setVertices( (Iterable)this.vertices );
    }
}
