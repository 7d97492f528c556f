/*
 * Holds the editable fields of a model as one mutable object: id, names, path, license,
 * visibility, description, recommendation and tool text, type, base model list, protected and
 * approval modes, detail and cover images. Each field has a plain getter and setter with no
 * checks, so any value, including null, is accepted. The equals, canEqual and hashCode methods all
 * read every field through the getters, which keeps equal objects hashing alike, and toString
 * prints every field in declaration order.
 */
package com.alibaba.muse.common.vo.model;

import java.util.List;

public class ModelUpdateVO {
    /**
     * Boxed, so it may be null; equals and hashCode treat a null id as a value of its own rather
     * than failing.
     */
    private Long id;
    private String Name;
    private String ChineseName;
    private String Path;
    private String License;
    /**
     * A primitive, so an object whose visibility was never set reads 0 and cannot be told apart
     * from one set to 0 explicitly; the same holds for ProtectedMode and ApprovalMode.
     */
    private int Visibility;
    private String Description;
    private String ModelRecommend;
    private String ModelTools;
    private String AigcType;
    /**
     * Stored by reference, so the list passed to the setter and the one returned by the getter are
     * the same object this instance holds.
     */
    private List<String> BaseModel;
    private int ProtectedMode;
    private String ModelDetail;
    private int ApprovalMode;
    private List<String> CoverImages;

    // Getter Methods

    public Long getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public String getChineseName() {
        return ChineseName;
    }

    public String getPath() {
        return Path;
    }

    public String getLicense() {
        return License;
    }

    public int getVisibility() {
        return Visibility;
    }

    public String getDescription() {
        return Description;
    }

    public String getModelRecommend() {
        return ModelRecommend;
    }

    public String getModelTools() {
        return ModelTools;
    }

    public String getAigcType() {
        return AigcType;
    }

    /**
     * Returns the held list itself, so adding to it changes this object, its equality and its hash
     * code; an instance kept in a hash set would then no longer be found.
     */
    public List<String> getBaseModel() {
        return BaseModel;
    }

    public int getProtectedMode() {
        return ProtectedMode;
    }

    public String getModelDetail() {
        return ModelDetail;
    }

    public int getApprovalMode() {
        return ApprovalMode;
    }

    public List<String> getCoverImages() {
        return CoverImages;
    }

    // Setter Methods

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setChineseName(String ChineseName) {
        this.ChineseName = ChineseName;
    }

    public void setPath(String Path) {
        this.Path = Path;
    }

    public void setLicense(String License) {
        this.License = License;
    }

    public void setVisibility(int Visibility) {
        this.Visibility = Visibility;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public void setModelRecommend(String ModelRecommend) {
        this.ModelRecommend = ModelRecommend;
    }

    public void setModelTools(String ModelTools) {
        this.ModelTools = ModelTools;
    }

    public void setAigcType(String AigcType) {
        this.AigcType = AigcType;
    }

    public void setBaseModel(List<String> BaseModel) {
        // Keeps the caller's list rather than a copy, so later changes the caller makes to that
        // list show up here.
        this.BaseModel = BaseModel;
    }

    public void setProtectedMode(int ProtectedMode) {
        this.ProtectedMode = ProtectedMode;
    }

    public void setModelDetail(String ModelDetail) {
        this.ModelDetail = ModelDetail;
    }

    public void setApprovalMode(int ApprovalMode) {
        this.ApprovalMode = ApprovalMode;
    }

    public void setCoverImages(List<String> CoverImages) {
        this.CoverImages = CoverImages;
    }

    /**
     * Returns whether {@code obj} is equal to this ModelUpdateVO.
     * ModelUpdateVO is considered to be equal to another ModelUpdateVO if and only if all of the fields are equal.
     *
     * @param obj This or other object
     * @return {@code true} if {@code obj} is equal to this ModelUpdateVO, otherwise {@code false}
     */
    @Override
    public boolean equals(Object obj) {
        // Same reference means equal at once, skipping every field check.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ModelUpdateVO)) {
            return false;
        }
        ModelUpdateVO other = (ModelUpdateVO) obj;
        // Asks the other side too, so a subclass that narrows canEqual rejects the pair from both
        // directions and equality stays symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        // The three int fields are compared first with plain inequality, which is cheap and needs
        // no null handling.
        if (this.getVisibility() != other.getVisibility()) {
            return false;
        }
        if (this.getProtectedMode() != other.getProtectedMode()) {
            return false;
        }
        if (this.getApprovalMode() != other.getApprovalMode()) {
            return false;
        }
        Object thisId = this.getId();
        Object otherId = other.getId();
        // Null-safe match: two nulls count as equal, null against a value fails, and otherwise the
        // value's own equals decides; this pattern repeats for every object field below.
        if (thisId == null ? otherId != null : !thisId.equals(otherId)) {
            return false;
        }
        Object thisName = this.getName();
        Object otherName = other.getName();
        if (thisName == null ? otherName != null : !thisName.equals(otherName)) {
            return false;
        }
        Object thisChineseName = this.getChineseName();
        Object otherChineseName = other.getChineseName();
        if (thisChineseName == null ? otherChineseName != null : !thisChineseName.equals(otherChineseName)) {
            return false;
        }
        Object thisPath = this.getPath();
        Object otherPath = other.getPath();
        if (thisPath == null ? otherPath != null : !thisPath.equals(otherPath)) {
            return false;
        }
        Object thisLicense = this.getLicense();
        Object otherLicense = other.getLicense();
        if (thisLicense == null ? otherLicense != null : !thisLicense.equals(otherLicense)) {
            return false;
        }
        Object thisDescription = this.getDescription();
        Object otherDescription = other.getDescription();
        if (thisDescription == null ? otherDescription != null : !thisDescription.equals(otherDescription)) {
            return false;
        }
        Object thisModelRecommend = this.getModelRecommend();
        Object otherModelRecommend = other.getModelRecommend();
        if (thisModelRecommend == null ? otherModelRecommend != null
                : !thisModelRecommend.equals(otherModelRecommend)) {
            return false;
        }
        Object thisModelTools = this.getModelTools();
        Object otherModelTools = other.getModelTools();
        if (thisModelTools == null ? otherModelTools != null : !thisModelTools.equals(otherModelTools)) {
            return false;
        }
        Object thisAigcType = this.getAigcType();
        Object otherAigcType = other.getAigcType();
        if (thisAigcType == null ? otherAigcType != null : !thisAigcType.equals(otherAigcType)) {
            return false;
        }
        Object thisBaseModel = this.getBaseModel();
        Object otherBaseModel = other.getBaseModel();
        // List equality compares elements pairwise in order, so ["a","b"] and ["b","a"] make the
        // objects unequal.
        if (thisBaseModel == null ? otherBaseModel != null : !thisBaseModel.equals(otherBaseModel)) {
            return false;
        }
        Object thisModelDetail = this.getModelDetail();
        Object otherModelDetail = other.getModelDetail();
        if (thisModelDetail == null ? otherModelDetail != null : !thisModelDetail.equals(otherModelDetail)) {
            return false;
        }
        Object thisCoverImages = this.getCoverImages();
        Object otherCoverImages = other.getCoverImages();
        if (thisCoverImages == null ? otherCoverImages != null : !thisCoverImages.equals(otherCoverImages)) {
            return false;
        }
        return true;
    }

    /**
     * Returns whether {@code obj} may be equal to this ModelUpdateVO,
     * that is, whether it is an instance of ModelUpdateVO.
     *
     * @param obj This or other object
     * @return {@code true} if {@code obj} is a ModelUpdateVO, otherwise {@code false}
     */
    protected boolean canEqual(Object obj) {
        // Overridable hook used by equals; a subclass that adds fields can override it so plain
        // instances never compare equal to it.
        return obj instanceof ModelUpdateVO;
    }

    /**
     * Returns hash code value.
     *
     * @return  hash code value for this object
     */
    @Override
    public int hashCode() {
        // Folds each field into the result by multiplying by 59 and adding the field's hash, in
        // the same order and over the same fields equals checks; for example Visibility 1,
        // ProtectedMode 0, ApprovalMode 2 give 1*59+1=60, 60*59+0=3540, 3540*59+2=208862. Overflow
        // simply wraps in int arithmetic.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getVisibility();
        result = result * PRIME + this.getProtectedMode();
        result = result * PRIME + this.getApprovalMode();
        Object $id = this.getId();
        // A null field adds the fixed 43 instead of calling hashCode, so nulls never throw and two
        // null ids hash alike, matching equals.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        Object $chineseName = this.getChineseName();
        result = result * PRIME + ($chineseName == null ? 43 : $chineseName.hashCode());
        Object $path = this.getPath();
        result = result * PRIME + ($path == null ? 43 : $path.hashCode());
        Object $license = this.getLicense();
        result = result * PRIME + ($license == null ? 43 : $license.hashCode());
        Object $description = this.getDescription();
        result = result * PRIME + ($description == null ? 43 : $description.hashCode());
        Object $modelRecommend = this.getModelRecommend();
        result = result * PRIME + ($modelRecommend == null ? 43 : $modelRecommend.hashCode());
        Object $modelTools = this.getModelTools();
        result = result * PRIME + ($modelTools == null ? 43 : $modelTools.hashCode());
        Object $aigcType = this.getAigcType();
        result = result * PRIME + ($aigcType == null ? 43 : $aigcType.hashCode());
        Object $baseModel = this.getBaseModel();
        // A list's hash depends on its elements and their order, so it agrees with the ordered
        // comparison in equals.
        result = result * PRIME + ($baseModel == null ? 43 : $baseModel.hashCode());
        Object $modelDetail = this.getModelDetail();
        result = result * PRIME + ($modelDetail == null ? 43 : $modelDetail.hashCode());
        Object $coverImages = this.getCoverImages();
        result = result * PRIME + ($coverImages == null ? 43 : $coverImages.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as "null" and lists through their own toString,
        // for example CoverImages=[a, b].
        return "ModelUpdateVO(id=" + this.getId() + ", Name=" + this.getName() + ", ChineseName=" +
                this.getChineseName() + ", Path=" + this.getPath() + ", License=" + this.getLicense()
                + ", Visibility=" + this.getVisibility() + ", Description=" + this.getDescription() +
                ", ModelRecommend=" + this.getModelRecommend() + ", ModelTools=" + this.getModelTools()
                + ", AigcType=" + this.getAigcType() + ", BaseModel=" + this.getBaseModel() + ", ProtectedMode="
                + this.getProtectedMode() + ", ModelDetail=" + this.getModelDetail() + ", ApprovalMode="
                + this.getApprovalMode() + ", CoverImages=" + this.getCoverImages() + ")";
    }
}
