/*
 * Holds the settings for an image-based operation dialog whose identity is its id alone, and
 * prefetches its four remote images through a FileCache.
 */
package com.lanmera.util.dialog.operatedialog.model;

import com.lanmera.common.download.FileCache;

public class GeneralDialogModel extends OperateDialogModel {
    public String content;
    public String closeButtonImgUrl;

    public String backgroundImgType;
    public String backgroundImgUrl;

    public int buttonNumber;
    public int hasRedPoint;

    public String buttonOneTitle;
    public String buttonOneTextColor;
    public String buttonOneImgUrl;
    public String buttonOneTargetUrl;

    public String buttonTwoTitle;
    public String buttonTwoTextColor;
    public String buttonTwoImgUrl;
    public String buttonTwoTargetUrl;

    public int backgroungImageRes;
    public int buttonOneImgRes;
    public int buttonTwoImgRes;
    public int closeImgRes;

    @Override
    public boolean equals(Object obj) {
        // Two models with the same id are equal whatever else they hold; for example, two parsed
        // copies with id 5 match and both hash to 185. hashCode uses the same id, so equals and
        // hashCode stay consistent.
        if (obj == null || !(obj instanceof GeneralDialogModel)) {
            return false;
        }

        return this.id ==((GeneralDialogModel)obj).id;
    }

    @Override
    public int hashCode() {
        return this.id * 37;
    }

    @Override
    public boolean canResCached() {
        return true;
    }

    @Override
    protected void cacheResChild(FileCache cache) {
        // Each of the four image URLs is handed to the cache; a null cache skips prefetching
        // entirely.
        if (cache != null) {
            cache.request(backgroundImgUrl);
            cache.request(buttonOneImgUrl);
            cache.request(buttonTwoImgUrl);
            cache.request(closeButtonImgUrl);
        }
    }
}
