/*
 * Describes a championship rank response: one page of rank rows plus the current user's own rank
 * entry. Both row types reuse the shared RankInfo fields unchanged, and Gson fills them from the
 * "pagination" and "userRankInfo" keys.
 */
package com.lanmera.championship.rank;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;
import com.lanmera.globalrank.entity.RankInfo;

import java.util.List;

public class ChampionshipRankInfo implements DataProtocol
{
    @SerializedName("pagination")
    private PaginationBean       mPagination;
    @SerializedName("userRankInfo")
    private UserRankInfoBean     mUserRankInfo;

    public PaginationBean getPagination()
    {
        return mPagination;
    }

    public void setPagination(PaginationBean pagination)
    {
        this.mPagination = pagination;
    }

    public UserRankInfoBean getUserRankInfo()
    {
        return mUserRankInfo;
    }

    public void setUserRankInfo(UserRankInfoBean userRankInfo)
    {
        this.mUserRankInfo = userRankInfo;
    }

    public static class PaginationBean
    {
        @SerializedName("data")
        private List<DataBean> dataList;

        public List<DataBean> getDataList()
        {
            return dataList;
        }

        /**
         * Package-private subtype with no added fields. It marks rows of this response while
         * keeping RankInfo's shape.
         */
        static class DataBean extends RankInfo
        {
        }
    }

    static class UserRankInfoBean extends RankInfo
    {
        /**
         * The private constructor stops other classes from creating instances with new, so
         * instances come from deserialization.
         */
        private UserRankInfoBean()
        {
        }
    }
}
