/*
 * Maps entities to materials for Revit-exported DXF. The constructor indexes every drawing
 * material whose name starts with the Revit prefix by the rest of its name. getMaterial then reads
 * the tag from an entity's REVIT extended data and looks it up in that index. When there is no
 * index, no REVIT data or no matching tag, the material passed in is returned, or the fallback if
 * that is null.
 */
package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.AcExtendedEntityData;
import de.torrino.ac.db.eed.ExtendedDataEntry;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.annotation.NotNull;
import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * This class resolves materials according to a Revit exported DXF.
 * <p>
 * Materials named "RevitMaterialDefinition" + {tag} are collected, and entities refer to them
 * via the tag stored in their REVIT extended entity data.
 */
public class RevitMaterialResolver implements MaterialResolver
{
  /**
   * The string for a Revit material definition.
   */
  public static final String REVIT_MATERIAL_NAME_PREFIX = "RevitMaterialDefinition";

  private static final String APPID_REVIT = "REVIT";
  private static final AcColor BLACK_COLOR = AcColor.fromArgbColor(0xFF000000);

  private final Map<String, AcMaterial> materials;
  private final AcMaterial fallbackMaterial;

  public RevitMaterialResolver(@NotNull Drawing drawing)
  {
    this(drawing, null);
  }

  public RevitMaterialResolver(@NotNull Drawing drawing, AcMaterial fallbackMaterial)
  {
    final AcObjects objects = drawing.getObjects();
    // The map is created only when at least one prefixed material exists, so a null map means
    // there is nothing to resolve and getMaterial returns the fallback at once.
    Map<String, AcMaterial> materials = null;

    if (objects != null)
    {
      for (AcMaterial material : objects.getMaterials())
      {
        if (material.getName() != null && material.getName().startsWith(REVIT_MATERIAL_NAME_PREFIX))
        {
          // The prefix is removed, so a material named RevitMaterialDefinition12 is stored under
          // the tag 12.
          final String materialNameTag = material.getName().substring(REVIT_MATERIAL_NAME_PREFIX.length());
          if (materials == null)
          {
            materials = new HashMap<>();
          }
          // If two materials produce the same tag, the one met later replaces the earlier entry.
          materials.put(materialNameTag, material);
        }
      }
    }

    this.materials = materials;
    this.fallbackMaterial = fallbackMaterial;
  }

  @Override
  public AcMaterial getMaterial(AcEntity<?> entity, AcMaterial givenMaterial)
  {
    if (materials != null)
    {
      final AcExtendedEntityData eed = entity.getEED();
      if (eed != null)
      {
        final RootExtendedDataEntry root = eed.getRootEntry(APPID_REVIT);
        if (root != null)
        {
          for (ExtendedDataEntry subEntry : root.getSubEntries())
          {
            final DxfGroup[] dxfGroups = subEntry.getGroups(false);
            // Each sub-entry is expected to hold exactly a 1070 group followed by a 1000 string
            // group, and the string is the tag. Sub-entries with other content are logged and
            // skipped, and an unmatched tag moves on to the next sub-entry.
            if (dxfGroups.length == 2 && dxfGroups[0].getCode() == 1070 && dxfGroups[1].getCode() == 1000)
            {
              final String materialNameTag = dxfGroups[1].getContentAsString();
              final AcMaterial material = materials.get(materialNameTag);
              if (material != null)
              {
                // This changes the shared material itself. An override flag that has no color gets
                // opaque black, and the change stays on the material for later calls and for other
                // entities.
                if (material.isOverrideDiffuseColor() && material.getDiffuseColor() == null)
                {
                  material.setDiffuseColor(BLACK_COLOR);
                }
                if (material.isOverrideAmbientColor() && material.getAmbientColor() == null)
                {
                  material.setAmbientColor(BLACK_COLOR);
                }
                if (material.isOverrideSpecularColor() && material.getSpecularColor() == null)
                {
                  material.setSpecularColor(BLACK_COLOR);
                }

                return material;
              }
            }
            else
            {
              // Only logged; the loop continues with the remaining sub-entries.
              Debug.error("Unexpected content in REVIT EED: %0", Arrays.toString(dxfGroups));
            }
          }
        }
      }
    }

    // Fall back to our standard behavior
    return givenMaterial == null ? fallbackMaterial : givenMaterial;
  }

  public static AcMaterial createInvisibleMaterial(@NotNull Drawing drawing)
  {
    final AcMaterial retval = new AcMaterial(drawing);
    return retval;
  }
}
