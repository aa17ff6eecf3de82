/*
 * Drop callback that loads each dropped name through owner.loadFile(name, false), in the order
 * given, and skips empty strings.
 */
package de.torrino.app.swing;

import unnamed.DropCallback;

class MultiFileOpener implements DropCallback {
    final MainWindow owner;

    MultiFileOpener(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public void accept(String... strings) {
        for (String fileName : strings) {
            if (!fileName.isEmpty()) {
                owner.loadFile(fileName, false);
            }
        }
    }
}
