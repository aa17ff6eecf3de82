/*
 * Opens names of the form zip:<archive>!/<entry> as ZipResource entries and passes all other names
 * to a delegate factory. archivePathOf and entryPathOf split such a name at the last !/ into the
 * archive part and the entry part. When an archive name lacks the zip: prefix, the delegate's
 * result is paired with a ZipResource inside it in an AlternativeLocation.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ZipResourceFactory implements ResourceFactory {
  private final ResourceFactory delegate;

  public ZipResourceFactory(ResourceFactory delegate) {
    this.delegate = delegate;
  }

  @Override
  public ResourceLocation open(String name, MatchMode matchMode, Scope scope) throws IOException {
    // Example: zip:lib/a.zip!/img/x.png opens entry img/x.png of lib/a.zip. A zip: name without !/
    // has no entry part and throws FileNotFoundException.
    if (name.startsWith("zip:")) {
      String outerPath = archivePathOf(name);
      if (outerPath != null) {
        String innerPath = entryPathOf(name);
        if (innerPath != null) {
          return open(outerPath, innerPath, matchMode, scope);
        }
      }
      throw new FileNotFoundException(name);
    }
    return delegate.open(name, matchMode, scope);
  }

  @Override
  public ResourceLocation open(String archiveName, String entryName, MatchMode matchMode, Scope scope) throws IOException {
    // The zip: prefix is removed before the delegate opens the archive. Case is ignored only for
    // MatchMode.NameCaseInsensitive.
    if (archiveName.startsWith("zip:")) {
      return new ZipResource(delegate.open(archiveName.substring("zip:".length()), matchMode, scope), entryName,
          matchMode == MatchMode.NameCaseInsensitive);
    } else {
      ResourceLocation archiveLocation = delegate.open(archiveName, entryName, matchMode, scope);
      return new AlternativeLocation(archiveLocation, new ZipResource(archiveLocation, entryName, matchMode == MatchMode.NameCaseInsensitive));
    }
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  public static String archivePathOf(String zipCombinedName) {
    if (zipCombinedName.startsWith("zip:")) {
      // The last !/ splits the name, so zip:a.zip!/b.zip!/c gives archive a.zip!/b.zip; without !/
      // everything after zip: is the archive.
      int ofs = zipCombinedName.lastIndexOf("!/");
      return ofs > 0 ? zipCombinedName.substring("zip:".length(), ofs)
                     : zipCombinedName.substring("zip:".length());
    } else {
      return null;
    }
  }

  public static String entryPathOf(String zipCombinedName) {
    if (zipCombinedName.startsWith("zip:")) {
      int ofs = zipCombinedName.lastIndexOf("!/");
      // Without a !/ separator there is no entry path, and null is returned.
      return ofs > 0 ? zipCombinedName.substring(ofs + "!/".length()) : null;
    } else {
      return null;
    }
  }
}
