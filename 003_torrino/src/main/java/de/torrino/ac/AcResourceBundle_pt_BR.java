/*
 * Holds Brazilian Portuguese texts for only the four load and conversion keys; other keys resolve
 * through the ResourceBundle parent chain.
 */
package de.torrino.ac;

import java.util.ListResourceBundle;

/**
 * Português do Brasil ResourceBundle
 */
public class AcResourceBundle_pt_BR extends ListResourceBundle {
    private static final Object[][] contents = {
            { "msgReadDuration" ,               "Carregamento levou %0 ms." },
            { "msgConvDuration" ,               "Convers\u00e3o levou %0 ms." },
            { "msgStartingConv" ,               "Convers\u00e3o come\u00e7ando no modelo interno" },
            { "msgFinishedConv" ,               "Convers\u00e3o terminou prosperamente." },
    };


    public Object[][] getContents() {
        return contents;
    }
}
