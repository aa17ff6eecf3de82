/*
 * Parses semantic version text into its numeric parts plus optional pre-release and build strings,
 * and prints it back. parse trims the text and matches it against one pattern. It returns null
 * when the text doesn't match or a number overflows an int. toString rebuilds the text from the
 * stored parts.
 */
package de.torrino.version;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Semantic version: {@code MAJOR.MINOR.PATCH[-PRERELEASE][+BUILD]}.
 */
public final class SemVer {

    /**
     * For 3.16.32+20250525-134013, groups 1 to 3 give 3, 16 and 32, group 4 is null and group 5 is
     * 20250525-134013. A numeric part like 01 fails because non-zero numbers must start with 1-9.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)"
            + "(?:-([0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*))?"
            + "(?:\\+([0-9A-Za-z-]+(?:\\.[0-9A-Za-z-]+)*))?");

    private final int major;
    private final int minor;
    private final int patch;
    @Nullable
    private final String preRelease;
    @Nullable
    private final String build;

    private SemVer(int major, int minor, int patch, @Nullable String preRelease, @Nullable String build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
        this.build = build;
    }

    /**
     * Parse a semantic version.
     * @param text text like {@code 3.16.32+20250525-134013}
     * @return version, or {@code null} if the text is no semantic version
     */
    @Nullable
    public static SemVer parse(@NotNull String text) {
        final Matcher matcher = PATTERN.matcher(text.trim());
        // matches() needs the whole trimmed text to fit; trailing text such as 1.2.3x gives null.
        if (!matcher.matches()) {
            return null;
        }
        try {
            // The groups hold only digits, so parseInt fails only above Integer.MAX_VALUE, for
            // example 3000000000.
            return new SemVer(Integer.parseInt(matcher.group(1)),
                              Integer.parseInt(matcher.group(2)),
                              Integer.parseInt(matcher.group(3)),
                              matcher.group(4),
                              matcher.group(5));
        } catch (NumberFormatException e) {
            // too large
            return null;
        }
    }

    /**
     * @return build metadata (after {@code +}), or {@code null} if there is none
     */
    @Nullable
    public String getBuildString() {
        return build;
    }

    @NotNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder().append(major).append('.').append(minor).append('.').append(patch);
        // The strings are kept as matched, so printing gives back the trimmed input text.
        if (preRelease != null) {
            sb.append('-').append(preRelease);
        }
        if (build != null) {
            sb.append('+').append(build);
        }
        return sb.toString();
    }
}
