/*
 * Supplies the Brazilian Portuguese texts for the Swing viewer as a ListResourceBundle, so the
 * standard ResourceBundle lookup picks it for the pt_BR locale by its class-name suffix.
 * getContents hands back the static contents table itself rather than a copy, and
 * ListResourceBundle reads that table when it builds its key-to-value lookup. Many keys follow one
 * pattern of an item name, a suffix such as NAME, MNEMO, ACCEL, TTT or ICON, and the literal tail
 * "[ACTION]". Each suffix holds one setting for the same menu item, label or preference. The Icons
 * interface is implemented, but none of its members are used in the shown code.
 */
package de.torrino.app.swing;

import java.util.ListResourceBundle;

import unnamed.Icons;

/**
 * The Brazilian Portuguese (language) resource bundle.
 */
public class CaffViewerResourceBundle_pt_BR extends ListResourceBundle implements Icons {

	/**
	 * Get the content
	 * @return the content
	 */
	@Override
    public Object[][] getContents() { return contents; }

	static final Object[][] contents = {
			{"appName",				"Visualizador DWG/DXF"},
			{"appVersion",			"Vers\u00e3o %0"},
			{"msgOpening",			"Abrindo %0..."}, 
			{"msgNoText",			"Vers\u00e3o sem TEXTs"}, 
			{"msgConverting",		"Convertendo %0"},
			{"msgFromShx",			"Criando DXF do arquivo SHX %0 (%1), %2 formas de car\u00e1cter"},
			{"msgShowing",			"Visualizando %0"}, 
			{"msgShowingLines",		"Visualizando %0 [%1 linhas]"}, 
			{"msgError",			"Ocorreu um erro"},
			{"msgScaleInfoPersp",	"Dist\u00e2ncia"},
			{"msgScaleInfo",		"Escala"},
			{"msgMoveInfo",			"Mover"},
			{"msgRotateInfo",		"Rodar"},
			{"msgPickInfo",			"Separando"},
			{"msgPrinting",			"Separando..."},
			{"msgPrintingOk",		"Separa\u00e7\u00e3o completa."},
			{"msgReleasedMem",		"Liberado %1 bytes."},
			{"msgAskFileOverwrite",	"O arquivo %0 j\u00e1 existe.\nSobrescrever?"},
			{"msgSaving",			"Salvando arquivo %0 ..."},
			{"msgSavedOk",			"Arquivo %0 salvo com sucesso"},
		
			{"msgNoMessages",		"N\u00E3o h\u00E1 mensagens dispon\u00EDveis."},
			
			// warning
			{"warnWarnings",		"Houve %0 advert\u00EAncia(s)!"},
			{"warnNoFont",			"N\u00E3o \u00E9 poss\u00EDvel encontrar fontes %0, tendo TXT"},
			{"warnNoFontLoad",		"N\u00E3o \u00E9 poss\u00EDvel carregar fonte %0, tendo TXT"},
			{"warnFuckJava2",		"N\u00E3o \u00E9 poss\u00EDvel carregar fonte %0 devido a restri\u00E7\u00F5es da JVM, tendo TXT"},
			{"headWarning",			"ADVERT\u00CANCIA: "},

			// error messages
			{"err!Fonts",			"N\u00E3o \u00E9 poss\u00EDvel carregar fontes..."},
			{"err!EmptyModel",		"Desculpe: o modelo est\u00E1 vazio!"},
			{"err!noExec",			"N\u00E3o \u00E9 poss\u00EDvel executar o comando '%0'!"},
			{"err!openFile",		"N\u00E3o \u00E9 poss\u00EDvel abrir o arquivo '%0'!"},
		
			{"ciMoveFull",			"Mova cheio"},
			{"ciMoveBBox",			"Mova BBox"},
			{"ciMoveReduced",		"Mova reduzido"},

			// labels
			{"lbReducedMode-NAME[ACTION]",	"Modo de Movimenta\u00E7\u00E3o:"},
			{"lbViews-NAME[ACTION]",	"Vis\u00E3o:"},
			{"lbResetView-NAME[ACTION]",	"Reajuste:"},
			{"lbResetViewXY-NAME[ACTION]",	"X-Y"},
			{"lbResetViewYZ-NAME[ACTION]",	"Y-Z"},
			{"lbResetViewXZ-NAME[ACTION]",	"X-Z"},
			{"lbPrevious-NAME[ACTION]",	"Previamente"},
			{"lbNext-NAME[ACTION]",	"Pr\u00F3ximo"},
			{"lbClose-NAME[ACTION]",	"Fechar"},

				// menu entries
			{"mbFile-NAME[ACTION]",		"Arquivo"},
			{"mbFile-MNEMO[ACTION]",		"A"},
			{"miOpen-NAME[ACTION]",		"Abrir..."},
			{"miOpen-MNEMO[ACTION]",		"A"},
			{"miOpen-ACCEL[ACTION]",		"control A"},
			{"miOpen-TTT[ACTION]",		"Carrega um arquivo"},
			{"miOpen-ICON[ACTION]",		"/de/torrino/gimmicks/resources/Open.vic"},
			{"miAdd-NAME[ACTION]",		"Adicionar..."},
			{"miAdd-MNEMO[ACTION]",		"A"},
			{"miAdd-ACCEL[ACTION]",		"control A"},
			{"miAdd-TTT[ACTION]",			"Adiciona um arquivo a visualiza\u00E7\u00E3o corrente"},
			{"miAdd-ICON[ACTION]",		"/de/torrino/gimmicks/resources/Add.vic"},
			{"miClose-NAME[ACTION]",		"Fechar"},
			{"miClose-MNEMO[ACTION]",		"F"},
			{"miClose-ACCEL[ACTION]",		"control F"},
			{"miClose-TTT[ACTION]",		"Fecha a visualiza\u00E7\u00E3o corrente"},
			{"miClose-ICON[ACTION]",		"/de/torrino/gimmicks/resources/Close.vic"},
			{"miSave-NAME[ACTION]",		"Salvar como..."},
			{"miSave-MNEMO[ACTION]",		"S"},
			{"miSave-TTT[ACTION]",		"Salva a visualiza\u00E7\u00E3o corrente"},
			{"miSave-ICON[ACTION]",		"/de/torrino/gimmicks/resources/Save.vic"},
			{"miSaveImage-NAME[ACTION]",		"Salvar imagem como..."},
			{"miPrint-NAME[ACTION]",		"Imprimir..."},
			{"miPrint-MNEMO[ACTION]",		"I"},
			{"miPrint-ACCEL[ACTION]",		"control I"},
			{"miPrint-TTT[ACTION]",		"Imprimir o conte\u00FAdo da visualiza\u00E7\u00E3o atual"},
			{"miPrint-ICON[ACTION]",		"/de/torrino/gimmicks/resources/Print.vic"},
			{"miExit-NAME[ACTION]",		"Sair"},
			{"miExit-MNEMO[ACTION]",		"r"},
			{"miExit-ACCEL[ACTION]",		"control r"},
			{"miExit-TTT[ACTION]",		"Sai da visualiza\u00E7\u00E3o"},
			
			{"mbOptions-NAME[ACTION]",		"Op\u00E7\u00F5es"},
			{"mbOptions-MNEMO[ACTION]",		"O"},

			{"mbLanguage-NAME[ACTION]",		"Idioma"},
			{"mbLanguage-MNEMO[ACTION]",		"I"},

			{"miKeys-NAME[ACTION]",		"Chaves"},

			{"mbCsPos-NAME[ACTION]",		"Posi\u00E7\u00E3o CS"},
			{"mbCsPos-MNEMO[ACTION]",		"P"},
			
			{"mbCs3D-NAME[ACTION]",		"Coordene Sistema (3D somente)"},
			{"mbCs3D-MNEMO[ACTION]",		"C"},
			
			{"miCsPosSW-NAME[ACTION]",	"SW"},
			{"miCsPosSE-NAME[ACTION]",	"SE"},
			{"miCsPosNE-NAME[ACTION]",	"NE"},
			{"miCsPosNW-NAME[ACTION]",	"NW"},

			{"miGC-NAME[ACTION]",		"Tente Coletor de Lixo"},
			
			{"miSettings-NAME[ACTION]",	"Defini\u00E7\u00F5es..."},
			{"miSettings-MNEMO[ACTION]",	"D"},
			{"miSettings-TTT[ACTION]",	"Mudar v\u00E1rias defini\u00E7\u00F5es"},

			{"miBgToBlack-NAME[ACTION]",	"Fundo preto"},
			{"miBgToBlack-MNEMO[ACTION]",	"T"},

			{"miBgToWhite-NAME[ACTION]",	"Fundo branco"},
			{"miBgToWhite-MNEMO[ACTION]",	"B"},

			{"mbInfo-NAME[ACTION]",		"Informa\u00E7\u00F5es"},
			{"mbInfo-MNEMO[ACTION]",		"I"},
			{"miMsgLog-NAME[ACTION]",	"Mensagem de Log"},
			{"miMsgLog-MNEMO[ACTION]",	"M"},
			{"miMsgLog-ACCEL[ACTION]",	"control M"},
			{"miMsgLog-TTT[ACTION]",		"Mostre as mensagens log "},
			{"miMsgLog-ICON[ACTION]",		"/de/torrino/gimmicks/resources/Info.vic"},
			{"miMsgStats-NAME[ACTION]",	"Estat\u00EDsticas"},
			{"miMsgStats-MNEMO[ACTION]",	"E"},
			{"miMsgStats-ACCEL[ACTION]",	"control E"},
			{"miMsgStats-TTT[ACTION]",	"Show the statistics of the currently visible models"},
			{"miMsgStats-ICON[ACTION]",	"/de/torrino/gimmicks/resources/Statistics.vic"},
			{"miModel-NAME[ACTION]",		"Modelo"},
		
			{"miJVM-NAME[ACTION]",		"Materiais Java"},
			
			{"mbHelp-NAME[ACTION]",		"Ajuda"},
			{"mbHelp-MNEMO[ACTION]",		"J"},

			{"miUsage-NAME[ACTION]",		"Uso"},

			{"miAbout-NAME[ACTION]",		"Sobre"},
	
			{"diaError",					"Erro"},
			{"diaOpenFile",					"Abrir Arquivo DWG/DXF"},
			{"diaAddFile",					"Adicionar Arquivo DWG/DXF"},
			{"diaPrint",					"Imprimir DWG/DXF"},
			{"diaMessageLog",				"Mensagem Log"},
			{"diaInfo",						"Informa\u00E7\u00E3o"},
			{"diaStatistics",				"Estat\u00EDsticas"},
			{"diaStatisticsFor",			"Estat\u00EDsticas para %0"},
			{"diaModelInfo",				"Informa\u00E7\u00F5es do Modelo"},
			{"diaVMInfo",					"Informa\u00E7\u00F5es Java"},
			{"diaUsage",					"Uso"},
			{"diaAbout",					"Sobre..."},
			{"diaOverwrite",				"Substituir arquivo existente?"},
			{"diaSettings",					"Defini\u00E7\u00F5es"},
		
			// info labels
			{"infFileName",					"nome do arquivo DWG/DXF"},
			{"infNrLines",					"N\u00FAmero de linhas criadas"},
			{"infBBMin",					"Ponto m\u00EDnimo"},
			{"infBBMax",					"Ponto m\u00E1ximo"},
			{"infBBExt",					"Extens\u00E3o"},
		    
			{"infNrWarn",					"N\u00FAmero de advert\u00EAncias"},

			{"infEntCount",					"N\u00FAmero de entidades de n\u00EDvel superior"},
			
			{"infNoMessages",				"Log de mensagens est\u00E1 vazio"},
			
			{"vmTotalMemory",				"Mem\u00F3ria total"},
			{"vmFreeMemory",				"Mem\u00F3ria livre"},
			{"vmUsedMemory",				"Mem\u00F3ria usada"},
			
			{"actionSaveImage-NAME[ACTION]",			"%0 ..."},
			{"actionSaveImage-TTT[ACTION]",			"Salve a vis\u00E3o atual como uma imagem no formato %0"},
			{"actionSaveImage-ICON[ACTION]",			"/de/torrino/gimmicks/resources/Save.vic"},
			{"actionSavePostscript-NAME[ACTION]",		"Postscript ..."},
			{"actionSavePostscript-TTT[ACTION]",		"Salve a vis\u00E3o atual no formato Postscript"},
			{"actionSavePostscript-ICON[ACTION]",		"/de/torrino/gimmicks/resources/Save.vic"},
			{"actionSavePDF-NAME[ACTION]",			"PDF ..."},
			{"actionSavePDF-TTT[ACTION]",				"Salve a vis\u00E3o atual no formato PDF"},
			{"actionSavePDF-ICON[ACTION]",			"/de/torrino/gimmicks/resources/Save.vic"},
			{"actionSaveSVG-NAME[ACTION]",			"SVG ..."},
			{"actionSaveSVG-TTT[ACTION]",				"Salve a vis\u00E3o atual no formato SVG"},
			{"actionSaveSVG-ICON[ACTION]",			"/de/torrino/gimmicks/resources/Save.vic"},
			

			// Tool tips
			{"ttColor",						"Mude a cor de fundo"},
			{"ttt.memory",					"Uso de mem\u00F3ria: corrente/reservado (max. permitido: %0)"},
			
			// mouse position display
			{"MPWunknownPosition",			"   "},
			{"MPWpositionFormat",			"x=%.4f / y=%.4f"},
			{"MPWangleRelFormat",			" / \u0394=%.1f\u00B0"},
			{"MPWangleAbsFormat",			" / \u03B1=%.1f\u00B0"},
			{"MPWtoolTip",					"Exibir as coordenadas do modelo debaixo do mouse (somente em 2D)"},
			
			// preference properties
			{"ppCsOn-NAME[ACTION]",		"Mostrar CS"},
			{"ppCsOn-MNEMO[ACTION]",		"M"},
			{"ppCsOn-TTT[ACTION]",		"Selecione se um sistema de coordenada \u00E9 exibido"},
			{"ppEnablePicking-NAME[ACTION]",		"Habilite Escolha (usa mais mem\u00F3ria!)"},
			{"ppEnablePicking-MNEMO[ACTION]",		"H"},
			{"ppEnablePicking-TTT[ACTION]",		"Seleciona se a Escolha ser\u00E1 habilitada (efetivo na pr\u00F3xima carga)"},
			{"ppUsingLinestyles-NAME[ACTION]",	"Use estilos de Linha (usos mais mem\u00F3ria e fica mais lento!)"},
			{"ppUsingLinestyles-MNEMO[ACTION]",	"U"},
			{"ppUsingLinestyles-TTT[ACTION]",		"Seleciona se estilos de Linha ser\u00E3o usados (efetivo na pr\u00F3xima carga)"},
			{"ppDrawableSkipSize-NAME[ACTION]",	"N\u00E3o tira entidades menor que isto (0 = tirar tudo)"},
			{"ppDrawableSkipSize-MNEMO[ACTION]",	"s"},
			{"ppDrawableSkipSize-TTT[ACTION]",	"Se n\u00E3o 0 entidades menor que o tamanho determinado em pixel n\u00E3o \u00E9 tirado"},
			{"ppTextSkipHeight-NAME[ACTION]",	"Tira textos menores como um ret\u00E2ngulo (0 = sempre tira textos)"},
			{"ppTextSkipHeight-MNEMO[ACTION]",	"t"},
			{"ppTextSkipHeight-TTT[ACTION]",	"Se n\u00E3o 0 textos com uma altura menor que o tamanho determinado em pixel n\u00E3o \u00E9 tirado"},
			{"ppTTFAntialising-NAME[ACTION]",	"Tira textos TTF anti-apelidado"},
			{"ppTTFAntialising-MNEMO[ACTION]",	"a"},
			{"ppTTFAntialising-TTT[ACTION]",	"Se definido textos TTF textos s\u00E3o tirados (mais agrad\u00E1vel mas mais lento)"},
			{"ppBgColor-NAME[ACTION]",	"Cor de fundo"},
			{"ppBgColor-TTT[ACTION]",	"Selecione a cor de fundo usada nas vis\u00F5es do modelo"},

			{"ppFontCacheDir-NAME[ACTION]",	"Diret\u00F3rio Cache de fonte"},
			{"ppFontCacheDir-TTT[ACTION]",	"Diret\u00F3rio local onde fontes baixadas remotamento s\u00E3o armazenadas"},
			{"ppLocalFontDirs-NAME[ACTION]",	"Diret\u00F3rios de procura de fontes locais"},
			{"ppLocalFontDirs-TTT[ACTION]",	"URLs de diret\u00F3rios para procurar SHX e fontes de DVFT que est\u00E3o no computador local ou rede"},
			{"ppRemoteFontDirs-NAME[ACTION]",	"Diret\u00F3rios de procura de fontes remotas"},
			{"ppRemoteFontDirs-TTT[ACTION]",	"URLs de diret\u00F3rios para procurar SHX e fontes de DVFT que est\u00E3o na internet"},

			// settings dialog
			{"pgViewColors-NAME[ACTION]",	"Cores"},		
			{"pgViewMisc-NAME[ACTION]",	"Misturado"},
			{"pgViewCS-NAME[ACTION]",		"Coordena o sistema de exibi\u00E7\u00E3o (somente 3D)"},
			{"pgViewModel-NAME[ACTION]",	"Modelo"},
			{"pgViewModel-TTT[ACTION]",	"Defini\u00E7\u00F5es que influenciam o modelo criado do arquivo DWG/DXF"},
			{"pgView-NAME[ACTION]",		"Vis\u00E3o"},
			{"pgView-TTT[ACTION]",		"Defini\u00E7\u00F5es que influenciam a vis\u00E3o"},
			{"pgFonts-NAME[ACTION]",		"Fontes"},
			{"pgFonts-TTT[ACTION]",		"Defini\u00E7\u00F5es que influenciam como fontes e formas s\u00E3o carregadas"},


			{"enCsSW-NAME[ACTION]",		"Sudoeste"},
			{"enCsSE-NAME[ACTION]",		"Sudeste"},
			{"enCsNE-NAME[ACTION]",		"Nordeste"},
			{"enCsNW-NAME[ACTION]",		"Noroeste"},
			{"ppCsPos-NAME[ACTION]",		"Coordena a posi\u00E7\u00E3o do sistema"},
			{"ppCsPos-MNEMO[ACTION]",		"P"},
			{"ppCsPos-TTT[ACTION]",		"Posi\u00E7\u00E3o do sistema de coordenadas na janela de vis\u00E3o"},
			
			{"enDrawNoReduce-NAME[ACTION]",	"Sem redu\u00E7\u00E3o"},
			{"enDrawStaticallyReduced-NAME[ACTION]",	"Estaticamente"},
			{"enDrawDynamicallyReduced-NAME[ACTION]",	"Dinamicamente"},
			{"ppReducedDrawingMode-NAME[ACTION]",		"Modo de desenho reduzido"},
			{"ppReducedDrawingMode-MNEMO[ACTION]",		"R"},
			{"ppReducedDrawingMode-TTT[ACTION]",		"Modo para usar durante movimentos do modelo (rota\u00E7\u00E3o, panorama, zoom)"},
			{"ppModelLines-NAME[ACTION]",				"N\u00FAmero m\u00E1ximo de linhas do modelo reduzido durante movimentos est\u00E1ticos"},
			{"ppModelLines-TTT[ACTION]",				"N\u00FAmero de linhas do modelo reduzido tiradas durante os movimentos est\u00E1ticos"},
			{"ppModelObjects-NAME[ACTION]",			"N\u00FAmero m\u00E1ximo de objetos do modelo durante movimentos din\u00E2micos"},
			{"ppModelObjects-TTT[ACTION]",			"O n\u00FAmero de objetos de linhas do modelo tirado enquanto reduziram dinamicamente"},
			{"ppPreviewLines-NAME[ACTION]",			"M\u00E1ximo de linhas do modelo em imprimir/salvar"},
			{"ppPreviewLines-TTT[ACTION]",			"O n\u00FAmero de linhas do modelo tirado no di\u00E1logo de imprimir/salvar"},
			
			{"ppProxy-NAME[ACTION]",					"Defini\u00E7\u00F5es HTTP Proxy"},
			{"ppProxy-TTT[ACTION]",					"Defini\u00E7\u00F5es que definem como a internet \u00E9 acessada"},
			{"ppProxy-USED-NAME[ACTION]",					"Use proxy para conex\u00F5es HTTP"},
			{"ppProxy-USED-TTT[ACTION]",					"Se um proxy \u00E9 necess\u00E1rio para acessar a internet"},
			{"ppProxy-HOST-NAME[ACTION]",					"Proxy host"},
			{"ppProxy-HOST-TTT[ACTION]",					"Nome do Host da m\u00E1quina com proxy"},
			{"ppProxy-PORT-NAME[ACTION]",					"porta do Proxy"},
			{"ppProxy-PORT-TTT[ACTION]",					"N\u00FAmero da porta do Proxy"},
			{"ppCodePage-NAME[ACTION]",				"P\u00E1gina de c\u00F3digo padr\u00E3o"},
			{"ppCodePage-TTT[ACTION]",				"C\u00F3digo de p\u00E1gina usado para arquivos DXF que n\u00E3o definem um"},
			{"ppRecentFiles-NAME[ACTION]",			"Arquivos recentes"},
			{"ppRecentFiles-MNEMO[ACTION]",			"R"},
			{"ppRecentFiles-TTT[ACTION]",				"Mostra os arquivos recentemente abertos"},     
			{"ppInvertWheel-NAME[ACTION]",			"Dire\u00E7\u00E3o da roda do Mouse invertida"},
			{"ppInvertWheel-TTT[ACTION]",				"Se definido que gira a roda a copor faz o modelo menor"},
			{"ppMaxAnimationDuration-NAME[ACTION]",	"Dura\u00E7\u00E3o m\u00E1xima de anima\u00E7\u00F5es em milissegundos"},
			{"ppMaxAnimationDuration-TTT[ACTION]",	"Define o tempo dispon\u00EDvel para anima\u00E7\u00E3o. Use 0 para apagar anima\u00E7\u00F5es."},
			{"ppFileFilterNr-NAME[ACTION]",			"N\u00FAmero de filtro de arquivo usado em di\u00E1logo aberto"},

			// help file to show
			{"fileHelpText",		"dxfhelp.txt"},

			// file names
			{"nmDxfFiles",			"Arquivos DXF"},
			{"nmDwgFiles",			"Arquivos DWG"},
			{"nmDxfShxFiles",		"Arquivos DWG, DXF e SHX"},
			{"nmPackedDxfFiles",	"DWG, DXF e arquivos DXF empacotado"},
			{"nmPackedDxfShxFiles",	"Arquivos DWG, DXF e SHX (possivelmente empacotado)"},
	};
	


}
