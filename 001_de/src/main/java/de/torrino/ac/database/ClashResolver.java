/*
 * Resolves name clashes of table records by renaming them. A clash mode of NoClash or AllowedClash
 * is returned as the result. Otherwise the record gets a new numbered name that checkName reports
 * as free. Names starting with "*" get their number from the document's block handler instead,
 * through checkClash and resolveStarredClash.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import unnamed.SortPair;

/**
 * Clash-resolving visitor.
 *
 */
public class ClashResolver extends RecordDispatcher
{

    @Override
    protected NameClashResult visitRecord(Clashable clash) {
        // Any other clash mode falls through to the renaming below.
        switch(clash.getClashMode()) {
            case NoClash:   return NameClashResult.NoClash;
            case AllowedClash: return NameClashResult.AllowedClash;
        }
        String baseName = clash.getEntryName();
        int nameIndex = 0;
        // A trailing run of digits becomes the counter's start. For example, "Layer12" has base
        // "Layer" and start 13, and "Wall" has no digits and starts at 0, giving "Wall0".
        if(!baseName.isEmpty() && Character.isDigit(baseName.charAt(baseName.length()-1))) {
            int i = baseName.length()-2;
            while(i >= 0 && Character.isDigit(baseName.charAt(i)))
                --i;
            // If the whole name is digits, "_" is appended and the digits are kept, so "123"
            // starts at "123_0".
            if(i < 0)
                baseName = baseName + "_";
            else {
                ++i;
                try {
                    nameIndex = Integer.parseInt(baseName.substring(i))+1;
                    baseName = baseName.substring(0, i);
                } catch (NumberFormatException e) {
                    nameIndex = 0;
                }
            }
        }
        // The counter goes up until checkName reports the name as unused.
        while(clash.checkName(baseName + nameIndex))
            ++nameIndex;
        clash.setName(baseName + nameIndex);
        return NameClashResult.Renamed;
    }

    protected NameClashResult resolveStarredClash(Clashable clash, Document document) {
        switch(clash.getClashMode()) {
            case NoClash:   return NameClashResult.NoClash;
            case AllowedClash: return NameClashResult.AllowedClash;
        }
        String blockName = clash.getEntryName();
        if(blockName.startsWith("*")) {
            // generate a new non-clashing name
            SortPair<String, Integer> ps = AnonymousBlockNamer.parseAnonymousName(blockName);
            String baseName;
            if(ps != null)
                baseName = ps.first;
            else
                baseName = blockName.substring(1);
            // The block handler's last index for the base, plus one, becomes the suffix, so a last
            // index of 7 gives "*" plus the base plus 8.
            final int nameCount = document.ensureBlocks().getHandler().getLastIndex(baseName);
            clash.setName("*" + baseName + (nameCount+1));
            return NameClashResult.Renamed;
        } else {
            return visitRecord(clash);
        }
    }

    @Override
    public NameClashResult checkClash(Block block) {
        return resolveStarredClash(block, block.getDocument());
    }

    @Override
    public NameClashResult checkClash(BlockTableRecord blockRef) {
        return resolveStarredClash(blockRef, blockRef.getDocument());
    }
}
