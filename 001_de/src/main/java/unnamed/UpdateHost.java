/*
 * Callback interface through which UpdateChecker and VersionFetcher ask the application for its
 * current version, URLs, jar name and JVM arguments. Through it the application decides whether
 * and how to update, and it is told of redirects, launch failures and errors.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;

public interface UpdateHost {
  String getCurrentVersion();
  boolean isUpdateApplicable(String version);
  String getVersionUrl();
  String getPackageUrl(String newVersion, String currentVersion);
  String getUpdateUrl(String newVersion, String ccurrentVersion);
  String getJarName();

  void redirectToUrl(URL newUrl, String currentVersion, String newVersion);
  boolean isUpdatable(String currentVersion, String newVersion);
  boolean confirmUpdate(String currentVersion, String newVersion);
  void reportLaunchFailure(String currentVersion, String newVersion);
  void reportError(String currentVersion, String newVersion, String updateUrl, Exception ex);
  void reportError(String currentVersion, String newVersion, String updateUrl, IOException e);
  String[] getJvmArgs();
}
