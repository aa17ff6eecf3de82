/*
 * Checks the version report that Version.main prints to a captured standard output. Also checks
 * parsing of semantic version strings with optional pre-release and build parts. Parse returns
 * null for text that does not fit the form, and build is null when the version has none.
 */
package de.torrino.version;

import de.torrino.Version;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionTest {

  @Test
  void printsTheVersionsOfAllRegisteredModules() {
    final PrintStream oldOut = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    try {
      Version.main(new String[0]);
    } finally {
      System.setOut(oldOut);
    }
    final String printed = out.toString(StandardCharsets.UTF_8);
    // Each line reads ":module: version+build". These exact stamps must be updated whenever the
    // modules' recorded versions change.
    assertTrue(printed.contains(":ac-basic: 3.16.32+20250525-134013"), printed);
    assertTrue(printed.contains(":dwg-basic: 3.16.12+20250507-161721"), printed);
    assertTrue(printed.contains(":render3d: 3.0.7+20250525-134013"), printed);
  }

  @Test
  void semVerParsesPreReleaseAndBuildAndRejectsOtherText() {
    final SemVer version = SemVer.parse("1.2.3-beta.1+20250101-120000");
    assertEquals("20250101-120000", version.getBuildString());
    assertEquals("1.2.3-beta.1+20250101-120000", version.toString());
    // A version with no "+" part gives a null build string, not an empty one.
    assertNull(SemVer.parse("1.2.3").getBuildString());
    // A leading zero in a number such as "02", or a missing patch number, makes parse return null
    // instead of throwing.
    assertNull(SemVer.parse("1.02.3"));
    assertNull(SemVer.parse("1.2"));
  }
}
