package com.lanmera.util;

import android.app.Activity;
import android.content.Context;

import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.setting.ReportReplyActivity;
import com.lanmera.setting.bean.ReplyInfo;
import com.lanmera.setting.bean.ReportInfo;

/**
 * Opens the report and blacklist screens by their routes. The report detail and the reply screen
 * are started for a result from an activity, so the screen below can refresh when they return.
 */
public class ReportRouter {

    public static final String URL_REPORT = "xgame://migo.com/report";
    public static final String URL_BLACKLIST = "xgame://migo.com/blacklist";
    public static final String URL_REPORT_LIST = "xgame://migo.com/report/list";
    public static final String URL_REPORT_DETAIL = "xgame://migo.com/report/detail";
    public static final String URL_REPORT_REPLY = "xgame://migo.com/report/reply";

    /**
     * Extra of the report detail screen holding the ReportInfo it shows.
     */
    public static final String EXTRA_REPORT_INFO = "intetn_report_info";

    /**
     * Opens the screen for reporting the given user, with the name and avatar it shows.
     */
    public static void open(String userId, String userName, String userHead) {
        Router.open(new RouteBuilder(URL_REPORT)
                .withParam("userId", userId)
                .withParam("userName", userName)
                .withParam("userHead", userHead));
    }

    public static void openBlacklist() {
        Router.open(URL_BLACKLIST);
    }

    public static void openReportList() {
        Router.open(URL_REPORT_LIST);
    }

    /**
     * Opens the detail of one report. From an activity it starts for the result
     * REQUEST_REPORT_DETAIL, with which the report list redraws its unread dots.
     */
    public static void openReportDetail(Context context, ReportInfo reportInfo) {
        RouteBuilder builder = new RouteBuilder(URL_REPORT_DETAIL)
                .withParam(EXTRA_REPORT_INFO, reportInfo)
                .withParam(Router.EXTRA_REQUEST_CODE, IdSequence.IdKinds.REQUEST_REPORT_DETAIL);
        Router.open(context instanceof Activity ? (Activity) context : null, builder);
    }

    /**
     * Opens the reply screen for the given reply, for the result REQUEST_REPORT_REPLY, with which
     * the report detail reloads its replies.
     */
    public static void openReportReply(Activity activity, ReplyInfo reply) {
        Router.open(activity, new RouteBuilder(URL_REPORT_REPLY)
                .withParam(ReportReplyActivity.EXTRA_REPLY_INFO, reply)
                .withParam(Router.EXTRA_REQUEST_CODE, IdSequence.IdKinds.REQUEST_REPORT_REPLY));
    }
}
