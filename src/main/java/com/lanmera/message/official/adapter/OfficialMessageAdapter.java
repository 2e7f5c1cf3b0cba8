/*
 * Shows a list of official messages in a RecyclerView. Each item's view type picks a widget from
 * MessageViewFactory. Binding fills the holder and reports an exposure event carrying the item id
 * and click flag. getItemViewType also records each item's predecessor time on the item, so the
 * bound view can read it.
 */
package com.lanmera.message.official.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.common.collect.Maps;
import com.lanmera.message.official.model.OfficialMessageBase;
import com.lanmera.message.official.view.OfficialMessageViewHolder;
import com.lanmera.message.official.view.widget.BaseMessageView;
import com.lanmera.message.official.view.widget.MessageViewFactory;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;

import java.util.List;
import java.util.Map;

public class OfficialMessageAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<OfficialMessageBase> items;

    public OfficialMessageAdapter(Context context, List<OfficialMessageBase> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The factory builds the view for the given type, so every holder this adapter creates is an
     * OfficialMessageViewHolder; onBindViewHolder's cast depends on that.
     */
    public OfficialMessageViewHolder createHolder(ViewGroup parent, int type) {
        BaseMessageView view = MessageViewFactory.create(context, type);
        OfficialMessageViewHolder holder = new OfficialMessageViewHolder(view);
        return holder;
    }

    /**
     * An exposure is reported on every bind, so an item that scrolls back into view and is rebound
     * is reported again.
     */
    public void bindHolder(OfficialMessageViewHolder holder, int position) {
        OfficialMessageBase item = items.get(position);
        holder.bind(item);
        reportExposure(item.id, item.click);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((OfficialMessageViewHolder) holder, position);
    }

    /**
     * Besides returning the type, this sets lastMessageTime, which RecyclerView requests before
     * creating or binding a position. The first item gets 0, and item n gets item n-1's
     * createTime; for example, with times 100 and 250, item 1 receives 100.
     */
    @Override
    public int getItemViewType(int position) {
        OfficialMessageBase item = items.get(position);

        // each item remembers the previous item's time
        if (position == 0) {
            item.setLastMessageTime(0);
        } else {
            OfficialMessageBase lastItem = items.get(position - 1);
            item.setLastMessageTime(lastItem.createTime);
        }

        return item.getViewType();
    }

    /**
     * Builds a reach report with msg_id and is_click extras. Any failure is printed and swallowed,
     * so reporting never interrupts binding.
     */
    private void reportExposure(String msgId, int isClick) {
        try {
            Map map = Maps.newHashMap();
            map.put("msg_id", String.valueOf(msgId));
            map.put("is_click", String.valueOf(isClick));

            StatisticReporter.report(new ReachReport.Builder()
                    .withEventType("EXPOSE")
                    .withPageName("官方信息页信息展示")
                    .withExtra1("官方信息页")
                    .withElementType("btn")
                    .withTitle("跳转链接")
                    .withExtra2("对话框")
                    .withExtras(map).build());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }
}
