/*
 * Holds the inpainting request options on top of everything Img2ImgArgs carries: a mask image
 * string, a mask blur defaulting to 4, a full-resolution flag defaulting to false and a padding
 * defaulting to 0. The equals, canEqual and hashCode methods extend the parent's versions, so two
 * instances match only when both the inherited state and all four fields here match.
 */
package com.alibaba.muse.common.vo.predict.record;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "局部重绘参数")
public class InpaintingArgs extends Img2ImgArgs {
    @Schema(description = "蒙版图片 Mask Image")
    private String maskImage;

    @Schema(description = "蒙版模糊 Mask Blur")
    private int maskBlur = 4;

    @Schema(description = "是否使用重绘全图 Inpaint Full Res")
    private boolean inpaintFullRes = false;

    @Schema(description = "重绘全图填充 Inpaint Full Res Padding")
    private int inpaintFullResPadding = 0;

    public String getMaskImage() {
        return this.maskImage;
    }

    public int getMaskBlur() {
        return this.maskBlur;
    }

    public boolean isInpaintFullRes() {
        return this.inpaintFullRes;
    }

    public int getInpaintFullResPadding() {
        return this.inpaintFullResPadding;
    }

    public void setMaskImage(String maskImage) {
        this.maskImage = maskImage;
    }

    public void setMaskBlur(int maskBlur) {
        this.maskBlur = maskBlur;
    }

    public void setInpaintFullRes(boolean inpaintFullRes) {
        this.inpaintFullRes = inpaintFullRes;
    }

    public void setInpaintFullResPadding(int inpaintFullResPadding) {
        this.inpaintFullResPadding = inpaintFullResPadding;
    }

    @Override
    public String toString() {
        // Only the four fields of this class are printed; inherited Img2ImgArgs fields do not
        // appear.
        return "InpaintingArgs(maskImage=" + this.getMaskImage() + ", maskBlur=" + this.getMaskBlur() + ", inpaintFullRes=" + this.isInpaintFullRes() + ", inpaintFullResPadding=" + this.getInpaintFullResPadding() + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InpaintingArgs)) {
            return false;
        }
        InpaintingArgs other = (InpaintingArgs)o;
        // Asking the other object keeps equality symmetric, so a subclass that overrides canEqual
        // to reject this type is not treated as equal.
        if (!other.canEqual(this)) {
            return false;
        }
        // Inherited fields are compared by Img2ImgArgs.equals before any field of this class.
        if (!super.equals(o)) {
            return false;
        }
        if (this.getMaskBlur() != other.getMaskBlur()) {
            return false;
        }
        if (this.isInpaintFullRes() != other.isInpaintFullRes()) {
            return false;
        }
        if (this.getInpaintFullResPadding() != other.getInpaintFullResPadding()) {
            return false;
        }
        Object this$maskImage = this.getMaskImage();
        Object other$maskImage = other.getMaskImage();
        // A null mask on both sides counts as equal, while null on only one side makes the objects
        // differ.
        return !(this$maskImage == null ? other$maskImage != null : !this$maskImage.equals(other$maskImage));
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof InpaintingArgs;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + this.getMaskBlur();
        // True adds 79 and false adds 97, and a null mask adds 43, so these states still change
        // the hash. For example, with parent hash h, blur 4, false, padding 0 and no mask, the
        // steps give ((((h*59+4)*59+97)*59+0)*59+43), and int overflow wraps silently.
        result = result * PRIME + (this.isInpaintFullRes() ? 79 : 97);
        result = result * PRIME + this.getInpaintFullResPadding();
        Object $maskImage = this.getMaskImage();
        result = result * PRIME + ($maskImage == null ? 43 : $maskImage.hashCode());
        return result;
    }
}
