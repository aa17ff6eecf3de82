/*
 * Copies a LeaderVertex through its copy constructor and maps null to null.
 */
package unnamed;

final class LeaderVertexCopier implements Converter<LeaderVertex,LeaderVertex> {
    @Override
    public LeaderVertex apply(LeaderVertex origin) {
        return origin != null ? new LeaderVertex(origin) : null;
    }
}
