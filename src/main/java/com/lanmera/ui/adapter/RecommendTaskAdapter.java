/*
 * Binds recommended-task rows: a rounded icon loaded through GlideHelper, the title, the
 * description, the first reward's coins and cash, the first reward prop's name, and a status
 * button chosen from the task's progress. Rows are recycled, so each view the binding touches is
 * reset or set on every path before a branch can change it. Taps on the status_task button are
 * registered as child clicks, so they reach the adapter's item-child click listener rather than
 * the row's item click.
 */
package com.lanmera.ui.adapter;

import android.text.Html;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;
import com.lanmera.personal.model.RecommendTaskModel;
import com.lanmera.personal.model.RewardItem;
import com.lanmera.personal.model.TaskInfo;

public class RecommendTaskAdapter extends BaseQuickAdapter<RecommendTaskModel, BaseViewHolder> {

    /**
     * Protected, so only subclasses and classes in this package can construct it. It passes no
     * list, so the adapter starts with no data.
     */
    protected RecommendTaskAdapter() {
        super(R.layout.item_recommend_task);
    }

    @Override
    protected void convert(BaseViewHolder holder, RecommendTaskModel task) {
       bindTask(holder,task);
    }

    protected void bindTask(BaseViewHolder holder, RecommendTaskModel task){

        holder.addOnClickListener(R.id.status_task);

        ImageView avatar = holder.getView(R.id.img_icon);
        // RoundedCorners(16) rounds the loaded icon's corners with a 16-pixel radius.
        GlideHelper.getXgameManager(mContext).load(task.icon).transform(new RoundedCorners(16)).into(avatar);

        TextView txt_title = holder.getView(R.id.txt_title);
        txt_title.setText(task.title);

        TextView txt_des = holder.getView(R.id.txt_des);
        txt_des.setText(task.description);

        // Only the first reward is shown. With a null or empty reward list, txt_count is
        // cleared and txt_money is hidden.
        if(task.reward != null && task.reward.size() > 0){
            RecommendTaskModel.RewardModel reward = task.reward.get(0);

            TextView txt_count = holder.getView(R.id.txt_count);
            txt_count.setText( reward.coin + "");

            TextView txt_money = holder.getView(R.id.txt_money);
            if(reward.cash > 0){
                txt_money.setVisibility(View.VISIBLE);
                // Cash is in hundredths: a cash of 250 becomes 2.5f and shows as "2.5元".
                txt_money.setText( String.format("%.1f",reward.cash / 100f) + "元");
            }else{
                txt_money.setVisibility(View.GONE);
            }
        }else{
            TextView txt_count = holder.getView(R.id.txt_count);
            txt_count.setText("");
            TextView txt_money = holder.getView(R.id.txt_money);
            txt_money.setVisibility(View.GONE);
        }

        try {
            TextView txt_props = holder.getView(R.id.txt_props);
            // Hidden first, so it stays hidden when there is no first prop item, when that item is
            // null, or when the lookup throws and the catch ignores it.
            txt_props.setVisibility(View.GONE);
            TaskInfo.TaskRewardList taskUnvarnishedInfo = task.taskUnvarnishedInfo;
            if (taskUnvarnishedInfo != null && taskUnvarnishedInfo.items != null && taskUnvarnishedInfo.items.size() > 0) {
                RewardItem item = taskUnvarnishedInfo.items.get(0);
                if (item != null) {
                    txt_props.setText(item.name + "");
                    txt_props.setVisibility(View.VISIBLE);
                } else {
                    txt_props.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){


        }

        //进度显示
        TextView txt_progress = holder.getView(R.id.txt_progress);
        CheckedTextView txt_btn = holder.getView(R.id.status_task);
        // The button's text and background and the progress text are reset before the status
        // checks. A recycled row therefore shows none of them when progress is null or the status
        // is unknown.
        txt_btn.setText("");
        txt_btn.setBackgroundResource(0);
        txt_progress.setVisibility(View.GONE);
        if(task.progress != null){
            txt_btn.setChecked(false);

            // Status codes: 3 is claimed, 4 is claimable, 2 is in progress with progress text, and
            // 1 is challenge. Any other value unchecks the button and leaves it with no text and
            // no background.
            if(task.progress.buttonStatus == 3){//已领取
                txt_btn.setBackgroundResource(R.drawable.recommend_task_finish);
                txt_btn.setText("已领取");
                txt_progress.setVisibility( View.GONE);
            }else if(task.progress.buttonStatus == 4){//可以领取
                txt_btn.setBackgroundResource(R.drawable.recommend_task_reward);
                txt_btn.setText("领取奖励");
                txt_progress.setVisibility( View.GONE);
            }else if(task.progress.buttonStatus == 2){//去完成
                txt_btn.setText("去完成");
                txt_btn.setBackgroundResource(R.drawable.recommend_task_challenge);
                txt_progress.setVisibility( View.VISIBLE);
                // With progressType 1 the progress reads finished over target in two colours:
                // finishValue 3 and targetValue 5 give a blue "3" followed by a grey "/5". Any
                // other type shows progressValue as plain text.
                if(task.progress.progressType == 1){
                    String value = task.progress.finishValue + "";
                    String valueTarget = "/" + task.progress.targetValue;
                    String des = "<font color=#00B4FF>" + value  + "</font><font color=#686868>" + valueTarget.toString()  + "</font>";
                    txt_progress.setText(Html.fromHtml(des));
                }else{
                    txt_progress.setText(task.progress.progressValue + "");
                }
            }else if(task.progress.buttonStatus == 1){//去挑战
                txt_btn.setText("去挑战");
                txt_btn.setBackgroundResource(R.drawable.recommend_task_challenge);
                txt_progress.setVisibility( View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
