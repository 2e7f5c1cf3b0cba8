/*
 * Connects SingleBattleResultActivity's annotated fields and click handler to the views of its
 * layout. The constructor looks up each id in the source view, casts it to the field's declared
 * type and assigns it to the target. Four views also get a debouncing click listener that forwards
 * to onViewClicked. Those four views are kept in fields so that unbind can detach their listeners.
 * unbind clears every target field and listener, and it may run only once per binding.
 */
package com.lanmera.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanmera.base.XgameButton;
import com.lanmera.base.XgameTextView;
import com.lanmera.migo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SingleBattleResultActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value afterwards is how a second unbind
   * is detected.
   */
  private SingleBattleResultActivity target;

  /**
   * Kept only so unbind can remove the click listener from this view; the other three view fields
   * serve the same purpose.
   */
  private View viewAllRanking;

  private View viewPlayAgain;

  private View viewShareScore;

  private View viewRelBack;

  public SingleBattleResultActivity_ViewBinding(final SingleBattleResultActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is missing from the layout, so a layout change fails at
    // bind time instead of later with a null field.
    target.mTaskResult = Utils.findRequiredViewAsType(source, R.id.task_result, "field 'mTaskResult'", TextView.class);
    target.mTaskTitle = Utils.findRequiredViewAsType(source, R.id.task_title, "field 'mTaskTitle'", TextView.class);
    // all_ranking is both a field and a click target. It is looked up once as a plain View, cast
    // for the field, and then given the listener.
    view = Utils.findRequiredView(source, R.id.all_ranking, "field 'mAllRankView' and method 'onViewClicked'");
    target.mAllRankView = Utils.castView(view, R.id.all_ranking, "field 'mAllRankView'", XgameTextView.class);
    viewAllRanking = view;
    // The debouncing listener ignores further clicks until the main thread has moved past the
    // first one, so a quick double tap triggers a single action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_again, "field 'mStartGame' and method 'onViewClicked'");
    target.mStartGame = Utils.castView(view, R.id.play_again, "field 'mStartGame'", XgameButton.class);
    viewPlayAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_score, "field 'mShareScore' and method 'onViewClicked'");
    target.mShareScore = Utils.castView(view, R.id.share_score, "field 'mShareScore'", XgameButton.class);
    viewShareScore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mLastUserRank = Utils.findRequiredViewAsType(source, R.id.rank, "field 'mLastUserRank'", TextView.class);
    target.mLastUserHeader = Utils.findRequiredViewAsType(source, R.id.header, "field 'mLastUserHeader'", CircleImageView.class);
    target.mLastUserNickname = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mLastUserNickname'", TextView.class);
    target.mLastUserScore = Utils.findRequiredViewAsType(source, R.id.score, "field 'mLastUserScore'", TextView.class);
    target.mCurrentUserRank = Utils.findRequiredViewAsType(source, R.id.rank1, "field 'mCurrentUserRank'", TextView.class);
    target.mCurrentUserHeader = Utils.findRequiredViewAsType(source, R.id.header1, "field 'mCurrentUserHeader'", CircleImageView.class);
    target.mCurrentUserNickname = Utils.findRequiredViewAsType(source, R.id.user_name1, "field 'mCurrentUserNickname'", TextView.class);
    target.mCurrentUserScore = Utils.findRequiredViewAsType(source, R.id.score1, "field 'mCurrentUserScore'", TextView.class);
    target.mNextUserRank = Utils.findRequiredViewAsType(source, R.id.rank2, "field 'mNextUserRank'", TextView.class);
    target.mNextUserHeader = Utils.findRequiredViewAsType(source, R.id.header2, "field 'mNextUserHeader'", CircleImageView.class);
    target.mNextUserNickname = Utils.findRequiredViewAsType(source, R.id.user_name2, "field 'mNextUserNickname'", TextView.class);
    target.mNextUserScore = Utils.findRequiredViewAsType(source, R.id.score2, "field 'mNextUserScore'", TextView.class);
    target.mLastUserRankLayout = Utils.findRequiredViewAsType(source, R.id.rank_layout, "field 'mLastUserRankLayout'", LinearLayout.class);
    target.mCurrentUserRankLayout = Utils.findRequiredViewAsType(source, R.id.rank1_layout, "field 'mCurrentUserRankLayout'", LinearLayout.class);
    target.mNextUserRankLayout = Utils.findRequiredViewAsType(source, R.id.rank2_layout, "field 'mNextUserRankLayout'", LinearLayout.class);
    // statusView is declared as a plain View, so no cast is needed.
    target.statusView = Utils.findRequiredView(source, R.id.status_view, "field 'statusView'");
    // rel_back has no field. It is looked up only so the click listener can be attached.
    view = Utils.findRequiredView(source, R.id.rel_back, "method 'onViewClicked'");
    viewRelBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SingleBattleResultActivity target = this.target;
    // A second unbind finds target null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTaskResult = null;
    target.mTaskTitle = null;
    target.mAllRankView = null;
    target.mStartGame = null;
    target.mShareScore = null;
    target.mLastUserRank = null;
    target.mLastUserHeader = null;
    target.mLastUserNickname = null;
    target.mLastUserScore = null;
    target.mCurrentUserRank = null;
    target.mCurrentUserHeader = null;
    target.mCurrentUserNickname = null;
    target.mCurrentUserScore = null;
    target.mNextUserRank = null;
    target.mNextUserHeader = null;
    target.mNextUserNickname = null;
    target.mNextUserScore = null;
    target.mLastUserRankLayout = null;
    target.mCurrentUserRankLayout = null;
    target.mNextUserRankLayout = null;
    target.statusView = null;

    // Detaching the listeners drops these views' references to the anonymous listener classes,
    // which each hold the activity.
    viewAllRanking.setOnClickListener(null);
    viewAllRanking = null;
    viewPlayAgain.setOnClickListener(null);
    viewPlayAgain = null;
    viewShareScore.setOnClickListener(null);
    viewShareScore = null;
    viewRelBack.setOnClickListener(null);
    viewRelBack = null;
  }
}
