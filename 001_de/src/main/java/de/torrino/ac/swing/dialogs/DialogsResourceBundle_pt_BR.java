/*
 * Supplies Brazilian Portuguese texts for the dialog keys through ListResourceBundle, which calls
 * getContents and indexes the returned pairs by key. It reuses the base table's key strings,
 * including the -NAME[ACTION] suffixes and paper-format names. For example, "A4 (landscape)"
 * yields "A4 (paisagem)" and "user defined" yields "definido pelo usuário".
 */
package de.torrino.ac.swing.dialogs;

import java.util.ListResourceBundle;

/**
 * Extends ListResourceBundle directly, so it inherits no rows from DialogsResourceBundle through
 * Java inheritance. Under the getBundle naming convention, the _pt_BR suffix selects it for that
 * locale.
 */
public class DialogsResourceBundle_pt_BR extends ListResourceBundle {
  /**
   * Pairs must keep the base keys exactly and the %0 placeholders in "Format Footnote" and
   * "errSecurity". Keys outside this table, such as the ReadErrorDialog ones, are answered by the
   * parent bundle if ResourceBundle.getBundle has linked one, for example the base table. Accented
   * letters sit directly in the literals, so the source encoding must match at compile time.
   */
  static private final Object[][] contents = {

      {"Ok-NAME[ACTION]","Ok"},
      {"Cancel-NAME[ACTION]", "Cancelar"},
      {"Add-NAME[ACTION]","Adicionar"},
      {"Delete-NAME[ACTION]","Apagar"},
      {"Change-NAME[ACTION]","Change"},
      {"Up-NAME[ACTION]","Mover para cima"},
      {"Down-NAME[ACTION]","Mover para baixo"},
      {"Save as Postscript","Salvar como Postscript"},
      {"Save as PDF","Salvar como PDF"},
      {"Save as SVG","Salvar como SVG"},
      {"Save to file:-NAME[ACTION]" ,"Salvar no arquivo:"},
      {"Select...-NAME[ACTION]" ,"Selecione..."},
      {"Select output file","Selecione o arquivo de saída"},
      {"Pipe to command:-NAME[ACTION]" ,"Linha de comando:"},
      {"Select command","Selecione o comando"},
      {"rotate image-NAME[ACTION]" ,"Girar imagem"},
      {"paint monochrome-NAME[ACTION]" ,"Pintura monocromática"},

      {"Paper format:-NAME[ACTION]" ,"Formato do Papel (*):"},
      {"Format Footnote" ,
          "\n" +
          "(*) Este é o formato da impressora saídas do papel. Quase todas as impressoras serão produzidos apenas formatos retrato!\n" +
          "     Use a opção \"%0\" para rodar a sua saída."},
      {"Paper width:-NAME[ACTION]" ,"Largura do papel:"},
      {"Paper height:-NAME[ACTION]" ,"Altura do papel:"},
      {"Left margin:-NAME[ACTION]" ,"Margem esquerda:"},
      {"Right margin:-NAME[ACTION]" ,"Margem direita:"},
      {"Top margin:-NAME[ACTION]" ,"Margem superior:"},
      {"Bottom margin:-NAME[ACTION]" ,"Margem inferior:"},
      {"Horizontal alignment:-NAME[ACTION]" ,"Alinhamento Horizontal:"},
      {"Vertical alignment:-NAME[ACTION]" ,"Alinhamento Vertical:"},

      {"Left" ,"Esquerda"},
      {"Center" ,"Centro"},
      {"Right" ,"Direita"},
      {"Top" ,"Superior"},
      {"Bottom" ,"Inferior"},

      {"user defined" ,"definido pelo usuário"},

      {"Letter/US (portrait)" ,"Letter/US (retrato)"},
      {"Letter/US (landscape)" ,"Letter/US (paisagem)"},

      {"Legal/US (portrait)" ,"Legal/US (retrato)"},
      {"Legal/US (landscape)" ,"Legal/US (paisagem)"},

      {"Executive/US (portrait)" ,"Executive/US (retrato)"},
      {"Executive/US (landscape)" ,"Executive/US (paisagem)"},

      {"Tabloid/US (portrait)" ,"Tabloid/US (retrato)"},
      {"Tabloid/US (landscape)" ,"Tabloid/US (paisagem)"},

      {"A4 (portrait)" ,"A4 (retrato)"},
      {"A4 (landscape)" ,"A4 (paisagem)"},

      {"A3 (portrait)" ,"A3 (retrato)"},
      {"A3 (landscape)" ,"A3 (paisagem)"},

      {"A2 (portrait)" ,"A2 (retrato)"},
      {"A2 (landscape)" ,"A2 (paisagem)"},

      {"A1 (portrait)" ,"A1 (retrato)"},
      {"A1 (landscape)" ,"A1 (paisagem)"},

      {"A0 (portrait)" ,"A0 (retrato)"},
      {"A0 (landscape)" ,"A0 (paisagem)"},

      {"B5 (portrait)" ,"B5 (retrato)"},
      {"B5 (landscape)" ,"B5 (paisagem)"},

      {"B4 (portrait)" ,"B4 (retrato)"},
      {"B4 (landscape)" ,"B4 (paisagem)"},

      {"B3 (portrait)" ,"B3 (retrato)"},
      {"B3 (landscape)" ,"B3 (paisagem)"},

      {"B2 (portrait)" ,"B2 (retrato)"},
      {"B2 (landscape)" ,"B2 (paisagem)"},

      {"B1 (portrait)" ,"B1 (retrato)"},
      {"B1 (landscape)" ,"B1 (paisagem)"},

      {"B0 (portrait)" ,"B0 (retrato)"},
      {"B0 (landscape)" ,"B0 (paisagem)"},
      {"errSecurity","Não é possível realizar devido a restrições de segurança: %0"},
      {"titleSecurity", "Problema de Segurança"}
  };

  /**
   * Liefert alle Schlüssel und Texte in einem Bedarfsarray.
   *
   * @return Array mit Texten
   */
  public Object[][] getContents() {
    // Returns the shared static table itself, the same array on every call.
    return contents;
  }
}
