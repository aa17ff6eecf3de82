/*
 * Offers a path to drag and drop, always as a string. It adds a one-element file list only if a
 * file existed at that path when the object was created.
 */
package de.torrino.ac.view.swing.combined;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import unnamed.CollectionUtil;

class FileTransferable implements Transferable {
  private final File file;
  private final String text;

  FileTransferable(String path) {
    this.text = path;
    File file = new File(path);
    // Existence is checked once here, so later flavor queries give the same answer even if the
    // file appears or vanishes.
    this.file = (file.exists()) ? file : null;
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    // The file list is returned only if the file existed; otherwise a file-list request falls
    // through to the string check and fails with UnsupportedFlavorException.
    if ((file != null) && flavor.isFlavorJavaFileListType()) {
      return CollectionUtil.asList(new File[]{file});
    } else if (DataFlavor.stringFlavor.isMimeTypeEqual(flavor)) {
      return text;
    } else {
      throw new UnsupportedFlavorException(flavor);
    }
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    Collection<DataFlavor> flavors = new ArrayList<>(3);
    if (file != null) {
      flavors.add(DataFlavor.javaFileListFlavor);
    }
    // The string flavor is always offered, after the file list when there is one.
    flavors.add(DataFlavor.stringFlavor);
    return flavors.toArray(new DataFlavor[flavors.size()]);
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return ((file != null) && flavor.isFlavorJavaFileListType())
        || DataFlavor.stringFlavor.isMimeTypeEqual(flavor);
  }
}
