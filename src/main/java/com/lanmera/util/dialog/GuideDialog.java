/*
 * Shows a step-by-step guide of images in a dialog before opening a game, with a progress bar,
 * swipe and button navigation, and statistics for each step and click. openGuide() picks bundled
 * or remote images and builds the dialog. It then calls setItems(), which records the pages and
 * jump target and preloads network images, and finally calls show(). The first show() runs
 * onCreate() to bind views and listeners, then showPage(0). Every later page change goes through
 * showPage(), which updates the button text, progress bar, image and page-view report. Leaving
 * through the final button or skip dismisses the dialog and opens jumpUrl if it is set, and the
 * back key is blocked.
 */
package com.lanmera.util.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanmera.app.GlideHelper;
import com.lanmera.common.widget.BaseDialog;
import com.lanmera.home.model.MainDataModel;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.ui.view.DashView;
import com.lanmera.util.BirthdayUtils;
import com.lanmera.util.image.RoundedCornersTransform;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GuideDialog extends BaseDialog implements View.OnClickListener, View.OnTouchListener, ViewSwitcher.ViewFactory {

    private ImageSwitcher switcher;
    private TextView skipText;
    private Button nextButton;
    private ViewGroup guideLayout; // 进度条的父容器
    private ImageView guideLine; // 进度条
    private DashView dashView;

    /**
     * X of the last ACTION_DOWN on the switcher. onTouch compares it with ACTION_UP to tell which
     * way the swipe went.
     */
    private float touchDownX;
    /**
     * Stays empty until setItems() is called. Collections.emptyList() is immutable, so pages can
     * only be supplied by replacing the list through setItems.
     */
    private List<GuideItem> items = Collections.emptyList();
    /**
     * -1 means no page has been shown yet, so the first showPage(0) counts as a forward move
     * without animation.
     */
    private int currentIndex = -1;

    /**
     * battleType and gameId are only used in statistics. jumpUrl is both reported as the click
     * title and opened when the guide closes.
     */
    private int battleType;
    private String gameId;
    private String jumpUrl;

    public GuideDialog(Context context, int battleType, String gameId) {
        super(context, R.style.BaseTransparentDialog);
        this.battleType = battleType;
        this.gameId = gameId;
        initWindow();
    }

    /**
     * battleType 0 shows the two bundled guide images, using the Hindi set when the default
     * language contains "hi". Any other value uses the game's introduction images. If there are
     * none, the game's action opens straight away and no dialog is shown. Callers pass
     * gameItem.clientBattleType, which the dialog also records for stats.
     */
    public static void openGuide(Context context, MainDataModel.GameItem gameItem, int battleType) {
        List<GuideItem> guideItems = com.google.common.collect.Lists.newArrayList();
        if (battleType == 0) {
            String language = Locale.getDefault().getLanguage();
            int guide1, guide2;
            // indexOf >= 0 matches any default language code that contains "hi". Every other
            // language gets the standard pair of images.
            if (!BirthdayUtils.isNullString(language) && language.indexOf("hi") >= 0) {
                guide1 = R.drawable.img_game_guide_1_hi;
                guide2 = R.drawable.img_game_guide_2_hi;
            } else {
                guide1 = R.drawable.img_game_guide_1;
                guide2 = R.drawable.img_game_guide_2;
            }
            GuideItem item = new GuideItem();
            item.imageResId = guide1;
            guideItems.add(item);
            item = new GuideItem();
            item.imageResId = guide2;
            guideItems.add(item);
        } else {
            // A game without introduction images skips the guide entirely: its action is opened
            // and no dialog is created.
            if (gameItem.gameIntroduce == null || gameItem.gameIntroduce.imageList == null
                    || gameItem.gameIntroduce.imageList.length == 0) {
                Router.open(gameItem.action());
                return;
            }
            for (String imageUrl : gameItem.gameIntroduce.imageList) {
                GuideItem item = new GuideItem();
                item.imageUrl = imageUrl;
                guideItems.add(item);
            }
        }

        // The numeric gameId is turned into a String here for the statistics map.
        GuideDialog guideDialog = new GuideDialog(context, gameItem.clientBattleType, gameItem.gameId + "");
        guideDialog.setItems(guideItems, gameItem.action());
        guideDialog.show();
    }

    private void initWindow() {
        // Outside taps are ignored, and the back key is consumed in onCreate, so only the skip
        // text and the final button can close the guide.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_linked_dialog);
        // items must already be set at this point. bindViews() hides the progress bar when there
        // is exactly one page, which is why openGuide calls setItems() before show().
        bindViews();

        // The factory is set before any page loads, because ImageSwitcher asks makeView() for its
        // two child views when it is given the factory.
        switcher.setFactory(this);
        switcher.setOnTouchListener(this);
        nextButton.setOnClickListener(this);
        skipText.setOnClickListener(this);

        //防止点击返回关闭,禁止返回键,防止点击返回关闭
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for every back-key event, both down and up, so the key never
                // reaches the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    void bindViews() {
        switcher = (ImageSwitcher) findViewById(R.id.img_switcher_linked);
        skipText = (TextView) findViewById(R.id.txt_skip);
        nextButton = (Button) findViewById(R.id.btn_next_step);
        guideLayout = (ViewGroup) findViewById(R.id.layout_guide_line);
        guideLine = (ImageView) findViewById(R.id.img_guide_line);
        dashView = (DashView) findViewById(R.id.img_second_bg);
        if (items.size() == 1) {
            guideLayout.setVisibility(View.GONE);
        } else {
            guideLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // super.show() triggers onCreate() on the first show, so the views exist before
        // showPage(0) runs. The isShowing() check skips loading a page if the dialog did not come
        // up.
        super.show();
        if (isShowing()) {
            showPage(0);
        }
    }

    /**
     * Must be called before show(), because bindViews() and showPage() read this list. jumpUrl is
     * the target opened when the guide closes.
     */
    public void setItems(List<GuideItem> items, String jumpUrl) {
        this.items = items;
        this.jumpUrl = jumpUrl;
        preloadImages();
    }

    /**
     * Only network URLs are fetched into Glide's disk cache ahead of their pages. Bundled
     * drawables are skipped, and an empty list returns at once.
     */
    private void preloadImages() {
        if (items.size() == 0) {
            return;
        }
        for (GuideItem item : items) {
            if (URLUtil.isNetworkUrl(item.imageUrl)) {
                GlideHelper.getXgameManager(getContext())
                        .load(item.imageUrl)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE).preload();
            }
        }
    }

    public void showPage(int index) {
        // Valid pages run from 0 to size - 1, so an empty list makes every index throw.
        if (index < 0 || index > items.size() - 1) {
            throw new ArrayIndexOutOfBoundsException("card item position out of array index!");
        }
        // This is compared before currentIndex changes. Going from page 2 to page 1 gives true,
        // and the image slides in from the left. The first call, from -1 to 0, gives false.
        boolean isPrevious = this.currentIndex > index;
        currentIndex = index;
        // On the last page the button shows the enter text and closes the guide in onClick. On
        // every other page it shows the next-step text.
        if (currentIndex == items.size() - 1) {
            nextButton.setText(R.string.guide_enter);
        } else {
            nextButton.setText(R.string.guide_next_step);
        }

        updateDashView();

        GuideItem item = items.get(index);
        animateGuideLine(currentIndex);
        if (isPrevious) {
            showPreviousItem(item);
        } else {
            // Forward moves are animated except a move onto page 0, which can only happen on the
            // first show.
            showItem(item, index <= 0 ? false : true);
        }
        // Reports a page view on every page change, with step set to the 1-based index.
        reportStep();
    }

    private void updateDashView() {
        // The dash view is only set up when there are three or more pages. post() waits for layout
        // so the height is measured, and the visibility check makes the setup run only once.
        if (items.size() >= 3) {
            dashView.post(new Runnable() {
                @Override
                public void run() {
                    if (dashView.getVisibility() != View.VISIBLE) {
                        // Passes the dash view's measured height as the second argument of
                        // setDashProgress.
                        setDashProgress(items.size(), dashView.getHeight());
                        dashView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private void animateGuideLine(final int index) {
        // Posted so that guideLayout has a measured width. The indicator is one segment wide and
        // slides to its page's offset. For example, with a width of 600 and 3 pages the segment is
        // 200 px, and page 2 ends at a translation of 600*2/3 = 400.
        guideLayout.post(new Runnable() {
            // Per-run flag, so the drawable level changes only once during each animation.
            boolean done = false;

            @Override
            public void run() {
                int guideWidth = guideLayout.getWidth();
                ViewGroup.LayoutParams params = guideLine.getLayoutParams();
                params.width = guideWidth / items.size();
                guideLine.setLayoutParams(params);

                float startTranslationX = guideLine.getTranslationX();
                // Reads currentIndex when the posted runnable runs, not the index argument. The
                // multiplication comes before the integer division.
                float endTranslationX = guideWidth * currentIndex / items.size();
                ObjectAnimator animator = ObjectAnimator.ofFloat(
                        guideLine, "translationX", startTranslationX, endTranslationX)
                        .setDuration(500L);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        long playTime = animation.getCurrentPlayTime();
                        // About 100 ms before the 500 ms slide ends, the indicator switches
                        // drawable level: 0 on the first page, 2 on the last and 1 in between.
                        // With a single page the first branch wins, so level 0 is used.
                        if (!done && playTime > 400L) {
                            if (index == 0) {
                                guideLine.setImageLevel(0);
                            } else if (index == items.size() - 1) {
                                guideLine.setImageLevel(2);
                            } else {
                                guideLine.setImageLevel(1);
                            }
                            done = true;
                        }
                    }
                });
                animator.start();
            }
        });
    }

    private void showItem(GuideItem item, boolean animation) {
        // A page needs a resource id or a network URL. A GuideItem left at its defaults of -1 and
        // null fails this check.
        if (item.imageResId < 0 && !URLUtil.isNetworkUrl(item.imageUrl)) {
            throw new IllegalArgumentException("game guide res id and image url is wrong!");
        }

        if (animation) {
            switcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
            switcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        } else {
            switcher.clearAnimation();
        }
        loadItemImage(item, true);
    }

    /**
     * Loads the image into the switcher's hidden child and then flips to it. next chooses between
     * showNext and showPrevious; with the two factory children, either call swaps the visible
     * view. A resource id above zero is used in preference to the URL.
     */
    private void loadItemImage(GuideItem item, boolean next) {
        if (item.imageResId > 0) {
            // dontAnimate turns off Glide's own transition, so only the switcher's slide
            // animations play.
            GlideHelper.getXgameManager(getContext())
                    .load(item.imageResId)
                    .transform(new RoundedCornersTransform(8))
                    .dontAnimate()
                    .into((ImageView) switcher.getNextView());
        } else {
            GlideHelper.getXgameManager(getContext())
                    .load(item.imageUrl)
                    .transform(new RoundedCornersTransform(8))
                    .dontAnimate()
                    .into((ImageView) switcher.getNextView());
        }

        if (next) {
            switcher.showNext();
        } else {
            switcher.showPrevious();
        }
    }

    private void showPreviousItem(GuideItem item) {
        // Backward moves always use left-to-right slides, replacing the animations the forward
        // path may have set.
        switcher.clearAnimation();
        switcher.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left));
        switcher.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right));
        loadItemImage(item, false);
    }

    void setDashProgress(int max, int width) {
        dashView.setDash(max, width);
        dashView.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float touchUpX = event.getX();
                // Moving the finger right goes back a page and moving it left goes forward; equal
                // X does nothing. The bounds checks stop at the first and last pages. For example,
                // down at 300 and up at 120 on page 0 of 2 opens page 1.
                if (touchUpX > touchDownX && currentIndex > 0) {
                    // 上一步
                    reportClick("新手游戏引导下一步按钮", jumpUrl, "游戏规则引导弹窗");
                    showPage(currentIndex - 1);
                }
                if (touchUpX < touchDownX && currentIndex < items.size() - 1) {
                    // 下一步
                    reportClick("新手游戏引导下一步按钮", jumpUrl, "游戏规则引导弹窗");
                    showPage(currentIndex + 1);
                }
                break;
        }
        return true;
    }

    @Override
    public View makeView() {
        // Builds each switcher child to fill its frame, and FIT_XY stretches the image to those
        // bounds.
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    /**
     * Dismisses first, then opens jumpUrl when it is not empty. Skip and the final button both end
     * here, so skipping still opens the game.
     */
    private void closeGuide() {
        dismiss();
        if (!TextUtils.isEmpty(jumpUrl)) {
            Router.open(jumpUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_step:
                // On the last page the button ends the guide; on any other page it advances by
                // one.
                if (currentIndex == items.size() - 1) {
                    reportClick("新手游戏引导开始游戏按钮", jumpUrl, "游戏规则引导弹窗");
                    closeGuide();
                } else {
                    reportClick("新手游戏引导下一步按钮", jumpUrl, "游戏规则引导弹窗");
                    showPage(currentIndex + 1);
                }
                break;
            case R.id.txt_skip:
                reportClick("新手游戏引导skip按钮", jumpUrl, "右上角");
                closeGuide();
                break;
            default:
                break;
        }
    }

    private void reportStep() {
        PageViewReport report = new PageViewReport("游戏规则引导弹窗");
        report.setExtras(buildStatParams());
        StatisticReporter.report(report);
    }

    /**
     * Builds the raw map shared by page views and clicks: battle_type, game_id and step, where
     * currentIndex 0 gives step 1. Clicks are reported before showPage(), so their step is the
     * page being left.
     */
    private Map buildStatParams() {
        Map arrayMap = new ArrayMap();
        arrayMap.put("battle_type", String.valueOf(battleType));
        arrayMap.put("game_id", gameId);
        arrayMap.put("step", String.valueOf(currentIndex + 1));
        return arrayMap;
    }

    /**
     * Sends a CLICK reach event. destUrl is stored as the title, and the extras carry the step
     * that is current at call time.
     */
    void reportClick(String pageName, String destUrl, String extra2) {
        ReachReport.Builder builder = new ReachReport.Builder()
                .withExtra1("游戏规则引导弹窗")
                .withEventType("CLICK")
                .withPageName(pageName)
                .withElementType("btn")
                .withTitle(destUrl)
                .withExtra2(extra2)
                .withExtras(buildStatParams());
        StatisticReporter.report(new ReachReport(builder));
    }

    /**
     * One page, holding either a drawable id above zero or a network image URL. An id of -1 marks
     * that no drawable is set.
     */
    public static class GuideItem {
        public String imageUrl;
        public int imageResId = -1;
    }

}
