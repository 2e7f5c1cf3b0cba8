/*
 * Holds the views of one personal menu row (name, info text and a "new" badge) and handles its
 * clicks. The constructor binds the fields through ButterKnife, so the view passed in must contain
 * them before setName, setInfo or setIconNewVisible is called. The setters return the holder so
 * calls can be chained. On click the badge is hidden, a stats event is logged when an item is set,
 * and then either the custom listener runs or the url is opened through the router.
 */
package com.lanmera.ui.activity.personal.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanmera.router.core.Router;
import com.lanmera.router.core.route.RouteBuilder;
import com.lanmera.migo.R;
import com.lanmera.personal.model.PersonalMenuItem;
import com.lanmera.personal.model.PersonalMenuStats;
import com.lanmera.uri.UrlUtils;

/**
 * Personal menu item
 */
public class ItemViewHolder {
    public View itemView;
    public PersonalMenuItem item;
    @BindView(R.id.name) public TextView name;
    @BindView(R.id.info) public TextView info;
    @BindView(R.id.icon_new) public ImageView iconNew;
    private String url;
    // click handler; when set, the url is not routed
    private View.OnClickListener clickListener;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The badge hides on every click, before stats or routing run.
            setIconNewVisible(false);

            // trigger url router or listener
            Context context = itemView.getContext();

            // stats
            if (item != null)
                PersonalMenuStats.onItemClicked(context, item.status, item.state);

            if (clickListener != null) {
                clickListener.onClick(v);
            } else if (!TextUtils.isEmpty(url)) {
                // Web urls get default params and a FAQ title param before routing; any other
                // non-empty url is handed to openUri unchanged.
                if (url.startsWith("http")) {
                    String content = UrlUtils.appendDefaultParams(url);
                    RouteBuilder builder = new RouteBuilder(content);
                    builder.withParam("title", context.getString(R.string.personal_item_faq));
                    Router.open(builder);
                } else {
                    Router.openUri(url);
                }
            }
        }
    };

    public ItemViewHolder(View view) {
        itemView = view;
        // Fills name, info and iconNew from the given view.
        ButterKnife.bind(this, view);
    }

    public ItemViewHolder setName(int resId) {
        name.setText(resId);
        return this;
    }

    public ItemViewHolder setInfo(String data) {
        // Null or empty data hides the row's info text; setText still runs, so stale text is
        // replaced either way.
        info.setVisibility(TextUtils.isEmpty(data) ? View.GONE : View.VISIBLE);
        info.setText(data);
        return this;
    }

    public ItemViewHolder setIconNewVisible(boolean value) {
        // iconNew is null once the bindings are cleared, and then this call does nothing.
        if (iconNew != null)
            iconNew.setVisibility(value ? View.VISIBLE : View.GONE);

        return this;
    }
}
