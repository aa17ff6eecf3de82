/*
 * File-name filter that accepts names whose lower-cased form equals the stored name.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

final class CaseInsensitiveNameFilter implements FilenameFilter {
  final String expectedName;

  CaseInsensitiveNameFilter(String expectedName) {
    this.expectedName = expectedName;
  }

  @Override
  public boolean accept(File dir, String name) {
    // Only the candidate is lower-cased, so expectedName must already be lower case for anything
    // to match.
    return name.toLowerCase().equals(expectedName);
  }
}
