/*
 * Brazilian Portuguese texts for the same bundle base name, as key/value rows laid out like the
 * German bundle.
 */
package de.torrino.ac.view.swing.combined;

import java.util.ListResourceBundle;

public class SwingCombiResourceBundle_pt_BR extends ListResourceBundle {
	/**
	 * Covers a subset of the German keys; when the bundle comes from ResourceBundle.getBundle, a
	 * key absent here is looked up along the parent chain, ending at the base
	 * SwingCombiResourceBundle.
	 */
	private static final Object[][] contents = {
			{ "msgFromShx", "Criando DXF de arquivo SHX %0 (%1), %2 formas de caractere" },
			{ "err!EmptyModel1", "O modelo criado de %0 está vazio!" },

			{ "tableHeaderEntity", "Tipo de Entidade" },
			{ "tableHeaderCount", "Contar" },

			{ "tableHeaderModelProperty", "Propriedade" },
			{ "tableHeaderModelValue", "Valor" },

			{ "tableHeaderX", "X" },
			{ "tableHeaderY", "Y" },
			{ "tableHeaderZ", "Z" },
			{ "tableHeaderComplete", "Completo" },

			{ "lbModel", "Modelo:" },
			{ "lbPaperSpace", "Espaço do Papel" },
			{ "lbEntities", "Entidades:" },
			{ "lbModelEntities", "Entitades do Modelo:" },
			{ "lbPaperEntities", "Entitades do Papel:" },
			{ "lbLayers", "Layer:" },

			{ "infModelLines", "Linhas de Modelo" },
			{ "infPaperLines", "Linhas de Espaço do Papel" },
			{ "infMinPoint", "Canto mínimo" },
			{ "infMaxPoint", "Canto máximo" },
			{ "infExtent", "Extensão" },

			{ "btOkay-NAME[ACTION]", "OK" },

			{ "titleInfo-NAME[ACTION]", "Informação" },
			{ "titleStatistics-NAME[ACTION]", "Estatísticas" },

			{ "tabPickResults", "Escolher resultados" },
			{ "tabPickResultsTooltip", "Mostra os resultados escolhidos" },
			{ "tabPickSettings", "Escolha de definições" },
			{ "tabPickSettingsTooltip", "Permite definição de propriedade de escolha" },

			{ "ppSelectionColor-NAME[ACTION]", "Cor de seleção" },
			{ "ppSelectionColor-TTT[ACTION]", "Define a cor na qual os elementos selecionados são pintados" },

			{ "ppPickRadius-NAME[ACTION]", "Escolha raios" },
			{ "ppPickRadius-TTT[ACTION]", "Define a precisão do escolha. " }
	};

	/**
	 * Public override of the protected ListResourceBundle accessor, returning the table itself.
	 */
	public Object[][] getContents() {
		return contents;
	}

}
