/*
 * Loads shared icons once, as interface constants, through FontSizer.loadIcon from classpath
 * resource paths. The loading happens when the interface is first initialized, and every user of a
 * constant gets the same Icon instance.
 */
package unnamed;

import javax.swing.Icon;

/**
 * An interface with some centralized icon loaders.
 */
public interface Icons {
    Icon CHANGE_VIEW_ANGLE = FontSizer.loadIcon("/de/torrino/gimmicks/resources/ChangeViewAngle.vic");
    Icon PAPER_C = FontSizer.loadIcon("/de/torrino/gimmicks/resources/paper_c.vic");
    Icon PAPER_P = FontSizer.loadIcon("/de/torrino/gimmicks/resources/paper_p.vic");
    Icon PAPER_L = FontSizer.loadIcon("/de/torrino/gimmicks/resources/paper_l.vic");
    Icon PAPER_PL = FontSizer.loadIcon("/de/torrino/gimmicks/resources/paper_pl.vic");

    Icon LAMP_ON = FontSizer.loadIcon("/de/torrino/gimmicks/resources/LampOn.vic");
    Icon LAMP_OFF = FontSizer.loadIcon("/de/torrino/gimmicks/resources/LampOff.vic");
    Icon SNOW_FLAKE = FontSizer.loadIcon("/de/torrino/gimmicks/resources/SnowFlake.vic");
    Icon DROP = FontSizer.loadIcon("/de/torrino/gimmicks/resources/Drop.vic");

    /**
     * The pair icons are loaded from their own resources rather than being composed from the
     * single icons above.
     */
    Icon LAMP_OFF_ON_PAIR = FontSizer.loadIcon("/de/torrino/gimmicks/resources/LampOffOnPair.vic");
    Icon DROP_SNOW_FLAKE_PAIR = FontSizer.loadIcon("/de/torrino/gimmicks/resources/DropSnowFlakePair.vic");

    Icon SNOW_FLAKE_OKAY = FontSizer.loadIcon("/de/torrino/gimmicks/resources/SnowFlakeOkay.vic");
    Icon DROP_OKAY = FontSizer.loadIcon("/de/torrino/gimmicks/resources/DropOkay.vic");
    Icon LAMP_ON_OKAY = FontSizer.loadIcon("/de/torrino/gimmicks/resources/LampOnOkay.vic");
    Icon LAMP_OFF_OKAY = FontSizer.loadIcon("/de/torrino/gimmicks/resources/LampOffOkay.vic");

    /**
     * EYE is also published as EYE_OPEN below, so both names refer to one loaded instance.
     */
    Icon EYE = FontSizer.loadIcon("/de/torrino/gimmicks/resources/Eye.vic");
    Icon RESET = FontSizer.loadIcon("/de/torrino/gimmicks/resources/Reset.vic");

    Icon OKAY = FontSizer.loadIcon("/de/torrino/gimmicks/resources/Okay.vic");

    /**
     * An open eye.
     */
    Icon EYE_OPEN = EYE;
    /**
     * A closed eye.
     */
    Icon CLOSED_EYE = FontSizer.loadIcon("/de/torrino/gimmicks/resources/ClosedEye.vic");
}
