/*
 * Fills a side drawer with the signed-in user's header and a list of menu entries. Each tap on the
 * avatar or on a menu row opens a router URL and sends an immediate click report. The
 * MenuAdapter's exposeOnBind flag is shared with setSidebarShown. Opening the sidebar sends a
 * READY status and rebinds every row, so each bound row queues a delayed exposure report. setMenus
 * must have installed an adapter before setSidebarShown is called, because setSidebarShown uses
 * menuAdapter directly.
 */
package com.lanmera.home.presenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.account.model.User;
import com.lanmera.app.GlideHelper;
import com.lanmera.home.model.MenuItems;
import com.lanmera.router.core.Router;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatParams;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;

import java.util.List;
import java.util.Map;

public class DrawerView {
    private Context context;

    private ImageView avatarView;
    private TextView nameText;
    private ImageView genderView;
    private TextView idText;

    private MenuAdapter menuAdapter;
    private RecyclerView menuRecycler;
    private MenuPresenter presenter;

    public DrawerView(Context context, View rootView) {
        this.context = context;

        avatarView = (ImageView) rootView.findViewById(R.id.header_avatar);
        nameText = (TextView) rootView.findViewById(R.id.header_name);
        genderView = (ImageView) rootView.findViewById(R.id.header_gender);
        idText = (TextView) rootView.findViewById(R.id.tv_id);
        menuRecycler = (RecyclerView) rootView.findViewById(R.id.menu_layout);
        // A LinearLayoutManager with only a context lays the menu rows out vertically.
        menuRecycler.setLayoutManager(new LinearLayoutManager(this.context));

        // Consume clicks so they do not reach the views underneath the drawer
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setPresenter(MenuPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * A null user leaves the header showing whatever it was last bound to.
     */
    public void bindUser(User user) {
        if (user != null) {
            GlideHelper.getXgameManager(context).load(user.getHeadimgurl())
                    .placeholder(R.drawable.default_avatar)
                    .into(avatarView);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openUrl("xgame://migo.com/profile");

                    // This report has no page id or extras. Its extra2 is set after build, so it
                    // replaces the sidebar name that buildStatistic passes to withExtra2.
                    ReachReport report = buildStatistic("个人中心头像", "CLICK", null, "btn", "xgame://migo.com/profile", null);
                    report.extra2 = "左上角";
                    // Style 1 sends the report at once rather than delayed.
                    reportStatistic(report, 1);
                }
            });
            nameText.setText(user.getNickname());
            // Appending "" turns the id into a String, so it is shown as text; an int passed to
            // TextView.setText would be read as a string resource id.
            idText.setText(user.getId() + "");

            bindGender(user.getGender());
        }
    }

    /**
     * Code 1 selects the male icon and 2 the female icon; any other value, including 0 or
     * negatives, falls back to the unknown-gender icon.
     */
    private void bindGender(int gender) {
        if (gender == 1) {
            genderView.setImageResource(R.drawable.icon_gender_male_bg);
        } else if (gender == 2) {
            genderView.setImageResource(R.drawable.icon_gender_female_bg);
        } else {
            genderView.setImageResource(R.drawable.icon_gender_unknow_bg);
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<MenuItems.Menu> menus;
        /**
         * Written by the outer setSidebarShown. Each new adapter starts with it false, so rows
         * bound before the sidebar is shown report no exposure.
         */
        private boolean exposeOnBind;

        private MenuAdapter(Context context, List<MenuItems.Menu> menus) {
            this.context = context;
            this.menus = menus;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns a MenuItemHolder from
            // createHolder.
            bindItem((MenuItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public MenuItemHolder createHolder(ViewGroup parent, int viewType) {
            // The row is inflated with a null parent, so its root layout attributes are not
            // resolved against the RecyclerView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_slide_menu, null);
            return new MenuItemHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return menus == null ? 0 : menus.size();
        }

        public void bindItem(MenuItemHolder holder, final int position) {
            final MenuItems.Menu menu = menus.get(position);

            // A local drawable id wins over iconUrl; 0 means no local icon, so the image is loaded
            // from the URL with no placeholder. The default menus built by MenuPresenter always
            // set iconRes.
            if (menu.iconRes != 0) {
                holder.iconView.setImageResource(menu.iconRes);
            } else {
                GlideHelper.getXgameManager(this.context).load(menu.iconUrl)
                        .into(holder.iconView);
            }

            holder.titleView.setText(menu.menuContent);
            // The listener is replaced on every bind, so a recycled holder always opens the menu
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openUrl(menu.targetUrl);

                    // The position is sent both as page id and as the "index" extra; for example,
                    // the third row reports "2".
                    ReachReport clickReport = buildStatistic(menu.menuComment, "CLICK", position + "", "btn", menu.targetUrl,
                            new StatParams().put("remark", menu.menuComment)
                                    .put("index", position + "").getParams());
                    reportStatistic(clickReport, 1);
                }
            });

            // While the flag is true, every bind reports an exposure, including rebinds caused by
            // scrolling.
            if (exposeOnBind) {
                ReachReport exposeReport = buildStatistic(menu.menuComment, "EXPOSE", position + "",
                        "btn", menu.targetUrl,
                        new StatParams().put("remark", menu.menuComment)
                                .put("index", position + "").getParams());
                // Style 0 routes the report through StatisticReporter.reportDelayed.
                reportStatistic(exposeReport, 0);
            }
        }
    }

    private static class MenuItemHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;

        /**
         * Holds the same view that the superclass stores in its own itemView field.
         */
        private View itemView;

        public MenuItemHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.slide_menu_icon);
            this.titleView = (TextView) itemView.findViewById(R.id.slide_menu_title);
            this.itemView = itemView;
        }
    }

    /**
     * A null or empty list is ignored and the current adapter stays. Otherwise a fresh adapter
     * replaces it, which also resets exposeOnBind to false.
     */
    public void setMenus(List<MenuItems.Menu> menus) {
        if (menus != null && menus.size() != 0) {
            menuAdapter = new MenuAdapter(this.context, menus);
            menuRecycler.setAdapter(menuAdapter);
        }
    }

    /**
     * Showing the drawer sends the READY status first, then notifyDataSetChanged rebinds the rows
     * so each one reports exposure. Hiding only clears the flag and rebinds nothing.
     */
    public void setSidebarShown(boolean show) {
        if (show) {
            reportReady("个人中心侧边栏");
            menuAdapter.exposeOnBind = true;
            menuAdapter.notifyDataSetChanged();
        } else {
            menuAdapter.exposeOnBind = false;
        }
    }

    /**
     * eventName becomes the page name, pageId the page id, coreObject the element type and
     * coreValue the title; extra1 and extra2 are both fixed to the sidebar's name.
     */
    private ReachReport buildStatistic(String eventName, String eventType, String pageId,
                                       String coreObject, String coreValue, Map<String, String> params) {
        return new ReachReport.Builder()
                .withPageName(eventName)
                .withPageId(pageId)
                .withEventType(eventType)
                .withExtra1("个人中心侧边栏")
                .withElementType(coreObject)
                .withTitle(coreValue)
                .withExtra2("个人中心侧边栏")
                .withExtras(params)
                .build();
    }

    /**
     * Only style 1 reports immediately; any other value, including 0, is delayed.
     */
    private void reportStatistic(ReachReport report, int style) {
        if (style == 1) {
            StatisticReporter.report(report);
        } else {
            StatisticReporter.reportDelayed(report);
        }
    }

    private void reportReady(String eventName) {
        StatisticReporter.reportStatus(eventName, "READY", null);
    }
}
