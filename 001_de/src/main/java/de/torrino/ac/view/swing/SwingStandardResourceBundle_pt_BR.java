/*
 * Supplies Brazilian Portuguese texts as a ListResourceBundle found through the pt_BR suffix of
 * its class name. The texts cover table headers, the pick-result dialog, view controls and view
 * actions. Action entries use keys of the form id-KIND[ACTION]: NAME holds a label, ICON holds a
 * classpath path to a .vic icon resource, and MNEMO holds a single letter. Keys without that
 * suffix are plain message texts. Keys missing here are looked up in the parent bundles through
 * the standard ResourceBundle fallback.
 */
package de.torrino.ac.view.swing;

import java.util.ListResourceBundle;

/**
 * Keys must match those used by the other bundles with the same base name. A differently spelled
 * key here is simply never found, and the lookup silently falls back to a parent bundle. For
 * example, PickResult.ButtonOk-MNEMO[ACTION] is F, the first letter of its label Fechar.
 */
public class SwingStandardResourceBundle_pt_BR extends ListResourceBundle {
    
    /** ResourceBundle contents */
    private static final Object[][] CONTENTS = {
        { "tableHeaderProperty", "Propriedade" },
        { "tableHeaderGroups", "Grupo(s)" },
        { "tableHeaderValue", "Valor" },
        { "msgNoPickResults", "Não escolher resultados encontrados" },
        { "PickResult.ButtonOk-NAME[ACTION]", "Fechar" },
        { "PickResult.ButtonOk-TTT[ACTION]", "Fechar este diálogo" },
        { "PickResult.ButtonOk-MNEMO[ACTION]", "F" },
        { "lbViews-NAME[ACTION]", "Visão:" },
        { "lbResetView-NAME[ACTION]", "Reajuste:" },
        { "lbResetViewXY-NAME[ACTION]", "X-Y" },
        { "lbResetViewYZ-NAME[ACTION]", "Y-Z" },
        { "lbResetViewXZ-NAME[ACTION]", "X-Z" },
        { "lbPrevious-NAME[ACTION]", "Previamente" },
        { "lbNext-NAME[ACTION]", "Próximo" },
        { "perspectiveState-NAME[ACTION]", "Perspectiva" },
        { "perspectiveState-TTT[ACTION]", "Mostrar perspectiva" },
        { "perspectiveState-ICON[ACTION]", "/de/torrino/gimmicks/resources/Perspective.vic" },
        { "projectionState-NAME[ACTION]", "Projeção" },
        { "projectionState-TTT[ACTION]", "Mostrar projeção paralela" },
        { "projectionState-ICON[ACTION]", "/de/torrino/gimmicks/resources/Parallel.vic" },
        { "rotateState-NAME[ACTION]", "Girar" },
        { "rotateState-TTT[ACTION]", "Girar o modelo arrastando o mouse" },
        { "rotateState-ICON[ACTION]", "/de/torrino/gimmicks/resources/Rotate3D.vic" },
        { "pickState-NAME[ACTION]", "Escolher" },
        { "pickState-TTT[ACTION]", "Obter informações sobre entidades DXF clicando sobre elas" },
        { "pickState-ICON[ACTION]", "/de/torrino/gimmicks/resources/Hand.vic" },
        { "zoomInState-NAME[ACTION]", "Mais Zoom" },
        { "zoomInState-TTT[ACTION]", "Mais Zoom" },
        { "zoomInState-ICON[ACTION]", "/de/torrino/gimmicks/resources/ZoomIn.vic" },
        { "zoomOutState-NAME[ACTION]", "Menos Zoom" },
        { "zoomOutState-TTT[ACTION]", "Menos Zoom" },
        { "zoomOutState-ICON[ACTION]", "/de/torrino/gimmicks/resources/ZoomOut.vic" },
        { "scaleState-NAME[ACTION]", "Escala" },
        { "scaleState-TTT[ACTION]", "Escala" },
        { "scaleState-ICON[ACTION]", "/de/torrino/gimmicks/resources/Zoom.vic" },
        { "distanceState-NAME[ACTION]", "Mudar distância" },
        { "distanceState-TTT[ACTION]", "Mudar a distância do modelo arrastando o mouse" },
        { "distanceState-ICON[ACTION]", "/de/torrino/gimmicks/resources/Distance.vic" },
        { "panState-NAME[ACTION]", "Panorama" },
        { "panState-TTT[ACTION]", "Panorama do modelo" },
        { "panState-ICON[ACTION]", "/de/torrino/gimmicks/resources/Pan.vic" },
        { "resetAction-NAME[ACTION]", "Redefinir" },
        { "resetAction-TTT[ACTION]", "Redefinir a visualização para o estado inicial" },
        { "resetAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/Reset.vic" },
        { "forwardAction-NAME[ACTION]", "Adiantar" },
        { "forwardAction-TTT[ACTION]", "Adiantar" },
        { "forwardAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/Forward.vic" },
        { "backwardAction-NAME[ACTION]", "Retroceder" },
        { "backwardAction-TTT[ACTION]", "Retroceder" },
        { "backwardAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/Backward.vic" },
        { "rotateCcwAction-NAME[ACTION]", "Girar 90° anti-horário" },
        { "rotateCcwAction-TTT[ACTION]", "Girar 90° no sentido anti-horário" },
        { "rotateCcwAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/RotateCCW.vic" },
        { "rotateCwAction-NAME[ACTION]", "Girar 90° horário" },
        { "rotateCwAction-TTT[ACTION]", "Girar 90° no sentido horário" },
        { "rotateCwAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/RotateCW.vic" },
        { "rotateAnyState-NAME[ACTION]", "Girar" },
        { "rotateAnyState-TTT[ACTION]", "Girar em ângulos arbitrários girando o mouse" },
        { "rotateAnyState-ICON[ACTION]", "/de/torrino/gimmicks/resources/Rotate2D.vic" },
        { "fitToSizeAction-NAME[ACTION]", "Ajustar à janela" },
        { "fitToSizeAction-TTT[ACTION]", "Faz o modelo se enquadrar na janela" },
        { "fitToSizeAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/FitToSize.vic" },
        { "clearSelectionAction-NAME[ACTION]", "Limpar Hits" },
        { "clearSelectionAction-TTT[ACTION]", "Remove os elementos" },
        { "clearSelectionAction-ICON[ACTION]", "/de/torrino/gimmicks/resources/Close.vic" }
    };

    /**
     * Gets the contents of the bundle.
     * This method is called by the resource bundle logic.
     */
    @Override
    protected Object[][] getContents() {
        // Returns the shared static array itself. ListResourceBundle reads it once to build its
        // lookup table, and a null key or value in it would make that step throw
        // NullPointerException.
        return CONTENTS;
    }
}
