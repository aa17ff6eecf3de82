package de.torrino.ac.db;

import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.List;

/**
 * Info about a previous product that wrote to that drawing.
 * Stored as an XRecord in a dictionary with the key {@value #DICT_KEY}.
 * The XRecord contains three groups 300, one for product ID, one for the release and one for the license ID
 */
public final class AcCipPreviousProductInfo
{
    /**
     * The Dictionary key. It's value is {@value}.
     */
    public static final String DICT_KEY = "ACAD_CIP_PREVIOUS_PRODUCT_INFO";
    /**
     * All three values share this group code, so only their position tells them apart: product,
     * release, license.
     */
    public static final short STRING_CODE = 300;

    public static final String PRODUCT_AUTOCAD = "ACD";
    public static final String LICENSE_ACAD_STANDALONE = "ACD_F_S";

    @NotNull
    private final String productId;
    @NotNull
    private final String release;
    @NotNull
    private final String licenseId;

    /**
     * Construct a new PreviousProductInfo object
     *
     * @param productId id of the product ("ACD" for AutoCAD)
     * @param release release of the product
     * @param licenseId id of the license
     */
    public AcCipPreviousProductInfo(@NotNull final String productId, @NotNull final String release, @NotNull final String licenseId)
    {
        this.productId = productId;
        this.release = release;
        this.licenseId = licenseId;
    }

    /**
     * Returns the product ID
     *
     * @return the product ID
     */
    @NotNull
    public String getProductId()
    {
        return productId;
    }

    /**
     * Returns the product release
     *
     * @return the product release
     */
    @NotNull
    public String getRelease()
    {
        return release;
    }

    /**
     * Returns the product license ID
     *
     * @return the product license ID
     */
    @NotNull
    public String getLicenseId()
    {
        return licenseId;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final AcCipPreviousProductInfo that = (AcCipPreviousProductInfo) o;
        // Compares all three strings, matching the fields combined in hashCode().
        return productId.equals(that.productId) && release.equals(that.release) && licenseId.equals(that.licenseId);
    }

    @Override
    public int hashCode()
    {
        int result = productId.hashCode();
        result = 31 * result + release.hashCode();
        result = 31 * result + licenseId.hashCode();
        return result;
    }

    // --------------------------------------------- XRecord access

    /**
     * Access the AcCipPreviousProductInfo as an AcXRecord
     * @param drawing the drawing to use
     * @return the desired AcXRecord
     */
    @NotNull
    AcXRecord toRecord(@NotNull final Drawing drawing) {
        final AcXRecord result = new AcXRecord(drawing);
        // When records under the same key are cloned, the existing record is kept.
        result.setDuplicateRecordCloningType(DuplicateRecordCloning.KeepExisting);
        addXRecordGroups(result);
        return result;
    }

    private void addXRecordGroups(final AcXRecord result)
    {
        result.add(new DxfStringGroup(STRING_CODE, productId));
        result.add(new DxfStringGroup(STRING_CODE, release));
        result.add(new DxfStringGroup(STRING_CODE, licenseId));
    }

    /**
     * Clears the AcXRecord and updates it to represent this product info.
     * @param xRecord the XRecord to update.
     */
    void update(@NotNull final AcXRecord xRecord)
    {
        // Clears first so the record ends up with exactly the three groups fromRecord() accepts.
        // The record object itself is reused.
        xRecord.clear();
        addXRecordGroups(xRecord);
    }

    /**
     * Extracts an AcCipPreviousProductInfo
     * @param record the (dictionary) AcXRecord
     * @return the desired AcCipPreviousProductInfo object or {@code null}
     * if this record does not denominate this type
     */
    @Nullable
    public static AcCipPreviousProductInfo fromRecord(@NotNull final AcXRecord record)
    {
        final List<DxfGroup> groups = record.getGroups();
        // Only an exact layout of three groups with code 300 in every slot is accepted. Any other
        // count or code yields null rather than a partial object.
        if (groups.size() != 3) return null;
        final DxfGroup group0 = groups.get(0);
        if (group0.getCode() != STRING_CODE) return null;
        final DxfGroup group1 = groups.get(1);
        if (group1.getCode() != STRING_CODE) return null;
        final DxfGroup group2 = groups.get(2);
        if (group2.getCode() != STRING_CODE) return null;
        return new AcCipPreviousProductInfo(group0.getContentAsString(), group1.getContentAsString(), group2.getContentAsString());
    }

    /**
     * Creates an AcCipPreviousProductInfo object from the referenced object
     * @param craftHandle the handle referencing the object to translate
     * @return the new object, or {@code null} if the object is not a valid AcCipPreviousProductInfo
     */
    @Nullable
    public static AcCipPreviousProductInfo fromHandle(@NotNull final AcHandle craftHandle)
    {
        // Null when the handle does not resolve to an XRecord. A resolved record can still yield
        // null from fromRecord().
        final AcXRecord craftXRecord = craftHandle.getObjectAs(AcXRecord.class);
        return craftXRecord != null ? fromRecord(craftXRecord) : null;
    }


    /**
     * Retrieves the PreviousProductInfo from the given dictionary.
     * @param dictionary the dictionary to query
     * @return the retrieved PreviousProductInfo or {@code null}
     */
    @Nullable
    static AcCipPreviousProductInfo fromDictionary(@NotNull final AcDictionary dictionary)
    {
        final AcHandle craftHandle = dictionary.getHandle(DICT_KEY);
        // Null when the dictionary has no entry under DICT_KEY.
        return craftHandle != null ? fromHandle(craftHandle) : null;
    }
}
