/*
 * Holds one leader's path command, points and configuration. Its style getters resolve line type,
 * colour and weight through the resolver against the owning MultiLeader.
 */
package de.torrino.ac.database;

import java.util.List;

import unnamed.LeaderLine;

/**
 * A part of a leader entity.
 *
 */
public class LeaderData {
    private final PathCommand leaderObject;
    private final MultiLeader content;
    private final LeaderLine styleResolver;
    private final List<PathCommand> points;
    private final ResultPair config;

    LeaderData(PathCommand leaderObject, List<PathCommand> points, ResultPair config, MultiLeader content, LeaderLine styleResolver) {
        this.leaderObject = leaderObject;
        this.points = points;
        this.config = config;
        this.content = content;
        this.styleResolver = styleResolver;
    }

    public PathCommand getLeaderObject() {
        return leaderObject;
    }

    public List<PathCommand> getPoints() {
        return points;
    }

    public ResultPair getConfig() {
        return config;
    }

    /**
     * The three resolved getters store nothing; each call asks styleResolver again with content,
     * so results follow any change in the resolver or the leader.
     */
    public LinetypeTableRecord getResolvedStyle() {
        return styleResolver.getLineType(content);
    }

    public Colour getResolvedTheme() {
        return styleResolver.getColor(content);
    }

    public short getResolvedWeight() {
        return styleResolver.getLineWeight(content);
    }
}
