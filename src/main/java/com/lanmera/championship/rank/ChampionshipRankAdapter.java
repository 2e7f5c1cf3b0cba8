/*
 * Extends the shared rank list adapter with a round picker in the header row. When the header is
 * bound, the adapter caches its date views and wires a tap to open a drop-down list of rounds.
 * Round data arrives through setRounds, either before or after the header is bound. Choosing a
 * different round updates the header title, asks the owning fragment to reload and reports the
 * choice. The fragment is held through a weak reference, and currentRoundTitle is the shared state
 * that decides whether a pick counts as a change.
 */
package com.lanmera.championship.rank;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.championship.stat.StatParams;
import com.lanmera.championship.stat.StatParamsMapper;
import com.lanmera.globalrank.RankAdapter;
import com.lanmera.globalrank.entity.MultipleItem;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChampionshipRankAdapter extends RankAdapter
{
    /**
     * Weak, so the adapter does not keep a destroyed fragment alive; each use rechecks get().
     */
    private WeakReference<ChampionshipRankFragment> fragmentRef;
    /**
     * Built lazily on the first successful open, then reused for every later open.
     */
    private PopupWindow                             dropDownWindow;
    private TextView                                dateText;
    private ImageView                               originImage;
    private ViewGroup                               dateLayout;

    /**
     * Starts as "" so the equals check in the item click never meets null before a round is
     * chosen.
     */
    private String                             currentRoundTitle = "";
    private List<ChampionshipRoundIdInfo> roundInfos;

    public ChampionshipRankAdapter(List<MultipleItem> data, ChampionshipRankFragment fragment)
    {
        super(data);
        // Each item type needs its own layout: the header uses the championship top view with the
        // date picker.
        addItemType(MultipleItem.RANK_HEADER, R.layout.championship_rank_top_view);
        addItemType(MultipleItem.RANK_NORMAL, R.layout.global_rank_item);
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultipleItem item)
    {
        super.convert(helper, item);
        if (item.getItemType() == MultipleItem.RANK_HEADER)
        {
            // Runs every time the header is bound, re-caching its current views so later updates
            // reach the visible header.
            bindDateViews(helper);
        }
    }

    private void bindDateViews(BaseViewHolder helper)
    {
        dateLayout = helper.getView(R.id.layout_date);
        dateText = helper.getView(R.id.tv_date);
        originImage = helper.getView(R.id.iv_origin);
        dateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRoundPopup();
                if (fragmentRef != null && fragmentRef.get().isVisible())
                {
                    StatisticReporter.report("CLICK", null, "奖品赛周榜场次选择按钮", "btn", "跳转链接", "奖品赛周榜", "奖品赛周榜",
                        StatParamsMapper.toMap(new StatParams().setBsId(fragmentRef.get().getRoundId())));
                }
            }
        });
        // Replays rounds that arrived before the header existed. Without this, a setRounds call
        // made too early would leave the picker hidden.
        if (roundInfos != null && roundInfos.size() > 0)
        {
            setRounds(true, roundInfos);
        }
    }

    public void setRounds(boolean hasWeekRank, List<ChampionshipRoundIdInfo> roundInfos)
    {
        this.roundInfos = roundInfos;
        // Acts only while the header exists and is not yet visible. Once shown, later calls only
        // replace the stored list, so the title stays as first set.
        if (dateLayout != null && dateLayout.getVisibility() != View.VISIBLE)
        {
            if (hasWeekRank && roundInfos != null && roundInfos.size() > 0)
            {
                dateLayout.setVisibility(View.VISIBLE);
                // Takes the title of the first round flagged current. If none is flagged, the
                // layout is shown with its title unchanged.
                for (ChampionshipRoundIdInfo info : roundInfos)
                {
                    if (info.getIscurrentround())
                    {
                        currentRoundTitle = info.getRoundtitle();
                        dateText.setText(currentRoundTitle);
                        break;
                    }
                }
            }
            else
            {
                // Hides the picker when the fragment says there is no week rank or the list is
                // null or empty.
                dateLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateOriginIcon(boolean up)
    {
        if (originImage != null)
        {
            if (up)
            {
                originImage.setImageResource(R.drawable.championship_ic_allrank_up);
            }
            else
            {
                originImage.setImageResource(R.drawable.championship_ic_allrank_down);
            }
        }
    }

    private void showRoundPopup()
    {
        // The popup can only be created while the fragment is alive and visible; otherwise the
        // check below returns without showing anything.
        if (dropDownWindow == null && fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isVisible())
        {
            View popView = LayoutInflater.from(fragmentRef.get().getActivity())
                                         .inflate(R.layout.championship_popview_allrank, null);
            dropDownWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            dropDownWindow.setFocusable(true);
            // A transparent background drawable, together with setFocusable, lets outside touches
            // dismiss the window.
            dropDownWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

            dropDownWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    // Turns the arrow back down on any dismissal, whether by an outside tap or a
                    // round pick.
                    updateOriginIcon(false);
                }
            });

            RecyclerView dateRecyclerView = popView.findViewById(R.id.rc_date);
            dateRecyclerView.setLayoutManager(new LinearLayoutManager(fragmentRef.get().getActivity()));
            dateRecyclerView.setAdapter(new RoundAdapter());
        }
        if (dropDownWindow == null)
        {
            return;
        }
        // Anchors the popup under the date layout with a vertical offset of 30 pixels, then flips
        // the arrow up.
        dropDownWindow.showAsDropDown(dateLayout, 0, 30);
        updateOriginIcon(true);
    }

    private void trackRoundSelect(int roundId)
    {
        // Called after currentRoundTitle has been set to the new pick, so the reported rank date
        // is the newly chosen title.
        StatisticReporter.report("CLICK", null, "奖品赛排行场次弹窗场次按钮", "btn", "跳转链接", "奖品赛周榜", "奖品赛周榜",
            StatParamsMapper.toMap(new StatParams().setRankDate(currentRoundTitle).setBsId(roundId)));
    }

    /**
     * Reads the outer adapter's roundInfos at bind time, so the list always reflects the latest
     * setRounds call.
     */
    private class RoundAdapter extends RecyclerView.Adapter<RoundAdapter.RoundViewHolder>
    {
        @Override
        public RoundViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            return new RoundViewHolder(LayoutInflater.from(viewGroup.getContext())
                                                     .inflate(R.layout.championship_popview_allrank_item, viewGroup,
                                                         false));
        }

        @Override
        public void onBindViewHolder(RoundViewHolder viewHolder, int i)
        {
            // Binds each row with the title shown in the header and the round id passed to the
            // fragment on a pick.
            viewHolder.bind(roundInfos.get(i).getRoundtitle(), roundInfos.get(i).getRoundid());
        }

        @Override
        public int getItemCount()
        {
            return roundInfos == null ? 0 : roundInfos.size();
        }

        class RoundViewHolder extends RecyclerView.ViewHolder
        {
            private TextView    dateText;
            private ViewGroup itemLayout;

            RoundViewHolder(View itemView)
            {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.layout_item);
                dateText = itemView.findViewById(R.id.tv_date);
            }

            void bind(final String dateStr, final int roundId)
            {
                dateText.setText(dateStr);
                itemLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Dismisses first, so the window closes even when the fragment is gone or
                        // the same round is picked.
                        dropDownWindow.dismiss();
                        if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isVisible())
                        {
                            // Compares titles, not ids, to detect a change. Picking the round
                            // already shown does nothing beyond closing the popup.
                            if (!currentRoundTitle.equals(dateStr))
                            {
                                currentRoundTitle = dateStr;
                                // Qualified with the outer class because this holder has its own
                                // dateText field for the row.
                                ChampionshipRankAdapter.this.dateText.setText(currentRoundTitle);
                                fragmentRef.get().reloadForRound(roundId);
                                trackRoundSelect(roundId);
                            }
                        }
                    }
                });
            }
        }
    }
}
