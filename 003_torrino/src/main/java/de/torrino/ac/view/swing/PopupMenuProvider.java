/*
 * Lets a component supply context menus. A provider builds a JPopupMenu for a mouse event, and the
 * nested mouse adapter shows it at the event's position when the event is a popup trigger. The
 * provider can be replaced or cleared at any time; while none is set, clicks are ignored.
 */
package de.torrino.ac.view.swing;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public interface PopupMenuProvider {
    JPopupMenu getPopupMenu(@NotNull MouseEvent event);

    class DefaultPopMenuProviderClient extends MouseAdapter {
        private PopupMenuProvider provider;

        public DefaultPopMenuProviderClient() {
            this(null);
        }

        public DefaultPopMenuProviderClient(@Nullable PopupMenuProvider provider) {
            this.provider = provider;
        }

        @Nullable
        public PopupMenuProvider getProvider() {
            return provider;
        }

        public void setProvider(@Nullable PopupMenuProvider provider) {
            this.provider = provider;
        }

        /**
         * Runs on both press and release because platforms differ in which of the two is the popup
         * trigger. A null menu from the provider shows nothing.
         */
        private void checkPopup(MouseEvent e) {
            if (provider != null && e.isPopupTrigger()) {
                JPopupMenu p = provider.getPopupMenu(e);
                if (p != null) {
                    p.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            checkPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            checkPopup(e);
        }
    }
}
