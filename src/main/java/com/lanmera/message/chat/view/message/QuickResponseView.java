/*
 * Shows a vertical list of four canned reply phrases taken from string resources. A tap passes the
 * phrase to OnPhraseClickListener and sends a click report with the phrase and its position. The
 * attribute constructor installs a default-layout adapter. The first show call swaps in an
 * expanded-layout adapter over the same phrase list, and later calls only toggle visibility.
 */
package com.lanmera.message.chat.view.message;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.util.BirthdayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickResponseView extends RecyclerView {

    /**
     * Assigned only in createExpandedAdapter, so it stays null until the first show, whatever
     * initAdapter has installed.
     */
    private QuickResponseAdapter adapter;
    private QuickResponseView.OnPhraseClickListener phraseClickListener;
    private List<String> phrases;

    public QuickResponseView(Context context) {
        // Sets only the context. phrases stays null and no adapter or layout manager is installed.
        super(context, null);

        this.context = context;
    }

    public QuickResponseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // phrases must exist before initAdapter, which hands this same list to the adapter.
        loadPhrases();

        initAdapter();

        LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
    }

    private Context context;

    private void loadPhrases() {
        phrases = new ArrayList<>();
        phrases.add(context.getString(R.string.chat_response_phrase_1));
        phrases.add(context.getString(R.string.chat_response_phrase_2));
        phrases.add(context.getString(R.string.chat_response_phrase_3));
        phrases.add(context.getString(R.string.chat_response_phrase_4));
    }

    private void initAdapter() {
        // Kept in a local variable, so the adapter field is left null here.
        QuickResponseAdapter adapter = new QuickResponseAdapter(R.layout.item_chat_response_phrase_default_layout,
                phrases);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Checks the listener, the list and the position, so a tap with no listener set
                // neither reports nor fails.
                if (phraseClickListener != null
                        && phrases != null
                        && phrases.size() > position) {
                    phraseClickListener.onPhraseClick(phrases.get(position));
                    trackPhraseClick(position);
                }
            }
        });
        setAdapter(adapter);
    }

    /**
     * The first call replaces the default adapter with the expanded one. Later calls find adapter
     * non-null and only set visibility.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (adapter == null) {
            createExpandedAdapter();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void createExpandedAdapter() {
        adapter = new QuickResponseAdapter(R.layout.item_chat_response_phrase_layout,
                phrases);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                if (phraseClickListener != null
                        && phrases != null
                        && phrases.size() > position) {
                    phraseClickListener.onPhraseClick(phrases.get(position));
                    trackPhraseClick(position);
                }
            }
        });
        setAdapter(adapter);
    }

    public void setPhraseClickListener(OnPhraseClickListener listener) {
        phraseClickListener = listener;
    }

    public interface OnPhraseClickListener {
        void onPhraseClick(String phrase);

    }

    public static class QuickResponseAdapter extends BaseQuickAdapter {

        public QuickResponseAdapter(
                int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // Every item is a String because the only data passed in is the phrases list.
            String phrase = (String) item;
            convertPhrase(helper, phrase);
        }

        protected void convertPhrase(BaseViewHolder helper, String phrase) {
            helper.setText(R.id.tv_chat_response_phrase, phrase);
        }
    }

    /**
     * Reports the tapped position through BirthdayUtils.intToString along with the phrase text.
     * The position is in range because the click guard checked it first.
     */
    private void trackPhraseClick(int position) {
        if (phrases != null) {
            String phrase = phrases.get(position);
            ReachReport.Builder builder = new ReachReport.Builder();

            String category = "快速回复消息按钮";
            String action = "btn";
            String label = "";
            String page = "好友信息页面";
            String referBlock = "聊天栏";

            builder.withEventType("CLICK")
                    .withPageId(BirthdayUtils.intToString(position))
                    .withPageName(category)
                    .withElementType(action)
                    .withTitle(label)
                    .withExtra1(page)
                    .withExtra2(referBlock)
                    .withExtras(buildReportParams(phrase));

            // Constructs the report directly from the builder instead of calling build().
            ReachReport report = new ReachReport(builder);
            StatisticReporter.report(report);
        }
    }

    private Map<String, String> buildReportParams(String reply_text) {
        // Capacity 1 because the map holds a single reply_text entry.
        Map<String, String> params = new HashMap<>(1);
        params.put("reply_text", reply_text);
        return params;
    }

}
