/*
 * Report record returned by the report list. Its imageUrl packs several image links separated by
 * '|'. The helpers split that string into an array or a PhotoItem list and format the report time.
 */
package com.lanmera.setting.bean;

import android.text.TextUtils;

import com.lanmera.base.api.DataProtocol;
import com.lanmera.widget.photoView.PhotoItem;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 举报数据
 *
 */
public class ReportInfo implements DataProtocol, Serializable {
    public long id;//举报id
    public long targetUserId;//被举报的用户ID
    public String reportDetail;//举报详情
    public String reportReason;//举报原因
    public String imageUrl;//图片url
    public int status;//状态
    public long reportTime;//举报时间
    public int latestReplyId;//最新的一条回复id
    public String createTime;
    /**
     * 被举报用户信息
     */
    public UserInfo targetUserInfo;

    public String formateTime(long time){
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        // Formats the reportTime field, not the argument, as MM/dd/yyyy.
        return format.format(reportTime);
    }

    public String[] getImageUrlList(){
       // split takes a regex, so '|' must be escaped. "a|b" gives two entries and trailing empty
       // pieces are dropped. An empty or null imageUrl gives null rather than an empty array.
       return !TextUtils.isEmpty(imageUrl) ? imageUrl.split("\\|") : null;
    }

    public List<PhotoItem> getImageList(){
        // Uses the same split as getImageUrlList. Each piece becomes a PhotoItem path, in order,
        // and no images yields null.
        if(!TextUtils.isEmpty(imageUrl)) {
            String[] imageArray =  imageUrl.split("\\|");
            if(imageArray != null) {
                int len  = imageArray.length;
                List<PhotoItem> list = new ArrayList<>();
                for (int i =0; i<len; i++) {
                    PhotoItem item = new PhotoItem();
                    item.path = imageArray[i];
                    list.add(item);
                }
                return list;
            }
        }
        return null;
    }
}
