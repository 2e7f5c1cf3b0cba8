/*
 * Lays children out in rows from left to right, starting a new row when the next child would pass
 * the inner width, and overlaps neighbours in a row by spWidth pixels. onMeasure sizes the layout
 * with the same wrapping rule. onLayout rebuilds rows and rowHeights from the child order on every
 * pass and places each row below the previous one, reversing a row's order when the flag is set.
 * setUrls and setOneUrls append to urls and rebuild the children as circular avatars, capped at
 * maxImageCount, plus a more icon.
 */
package com.lanmera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmera.app.GlideHelper;
import com.lanmera.migo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowLayout extends ViewGroup {
    private List<List<View>> rows = new ArrayList<>();
    private List<String> urls = new ArrayList<>();
    private boolean reversed = false;
    private List<Integer> rowHeights = new ArrayList<>();
    private int spWidth = 6;
    private int maxImageCount = 4;
    private Context context;

    public FlowLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Non-positive values are ignored. The new cap applies at the next setUrls or setOneUrls.
     */
    public void setImageMaxCount(int maxCount){
        if(maxCount > 0){
            maxImageCount = maxCount;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int lineWidth = 0, lineHeight = 0;//行高
        int height = 0;
        int cHeight = 0, cWidth = 0;
        int cCount = getChildCount();
        int measuredWidth = 0;//实际宽度
        View cView = null;

        for (int i = 0; i < cCount; i++) {
            cView = getChildAt(i);
            // Children must carry MarginLayoutParams, which is cast here and in onLayout.
            // Inflating with this layout as parent supplies them through generateLayoutParams.
            measureChild(cView, widthMeasureSpec, heightMeasureSpec);// 测量子视图的大小以及所占的空间

            ViewGroup.MarginLayoutParams cParam = (MarginLayoutParams) cView
                    .getLayoutParams();//获取子视图的Margin

            cWidth = cView.getMeasuredWidth() + cParam.leftMargin
                    + cParam.rightMargin;
            cHeight = cView.getMeasuredHeight() + cParam.topMargin
                    + cParam.bottomMargin;

            // Example with an inner width of 100, spWidth 6 and three 40-pixel children without
            // margins: the running width goes to 34, then 68. The third child would reach 108, so
            // the row closes at a width of 74 (two children overlapped by 6), and the third starts
            // a new row at 34.
            if (lineWidth + cWidth > (widthSize -getPaddingLeft() - getPaddingRight()) ) {

                measuredWidth = Math.max(measuredWidth, lineWidth + spWidth);

                height += lineHeight;
                lineWidth = cWidth - spWidth;
                lineHeight = cHeight;
            } else {
                lineWidth = lineWidth + cWidth - spWidth;
                lineHeight = Math.max(lineHeight, cHeight);
            }
            // Rows are closed only on wrap, so the last row is added here. With no children, size
            // is the padding unless the spec is EXACTLY.
            if (i == cCount - 1) {
                measuredWidth = Math.max(lineWidth + spWidth, measuredWidth);
                height += lineHeight;
            }
        }

        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize
                : measuredWidth + getPaddingLeft() + getPaddingRight(), heightMode == MeasureSpec.EXACTLY ? heightSize
                : height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();

        int width = getWidth();

        int lineWidth = 0, height = 0;

        List<View> lineViews = new ArrayList<>();

        int cCount = getChildCount();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        for (int i = 0; i < cCount; i++) {
            View cView = getChildAt(i);

            MarginLayoutParams layoutParams = (MarginLayoutParams) cView.getLayoutParams();
            int cWidth  = cView.getMeasuredWidth();
            int cHeight = cView.getMeasuredHeight();

            // A child too wide for the row on its own still wraps. If it is the first child, this
            // adds an empty row of height 0 before it.
            if(cWidth + lineWidth + layoutParams.leftMargin +layoutParams.rightMargin > (width - paddingRight -paddingLeft)){

                rowHeights.add(height);
                rows.add(lineViews);

                lineViews = new ArrayList<>();
                lineWidth = 0;
                height = layoutParams.topMargin + cHeight + layoutParams.bottomMargin;

            }
            lineWidth += cWidth + layoutParams.leftMargin + layoutParams.rightMargin - spWidth;
            height = Math.max(height, cHeight + layoutParams.topMargin  + layoutParams.bottomMargin);
            lineViews.add(cView);
        }
        rowHeights.add(height);
        rows.add(lineViews);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNum = rows.size();

        for (int i = 0; i < lineNum; i++) {
            lineViews = rows.get(i);
            height = rowHeights.get(i);

            // Reversal does not pile up across passes, because rows are rebuilt from the child
            // order at the start of each onLayout.
            if(reversed){
                Collections.reverse(lineViews);
            }
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);

                // A GONE child still counts toward the row breaks above, but it is not placed and
                // does not move the next child.
                if (child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;

                child.layout(lc, tc, lc + child.getMeasuredWidth(), tc + child.getMeasuredHeight());

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin - spWidth;
            }
            left = getPaddingLeft();
            top += height;
        }
    }

    public void setSpWidth(int spWidth){
        this.spWidth = spWidth;
    }

    /**
     * When true, each row is laid out in reverse child order, so later children sit further left.
     */
    public void setFlag(boolean flag) {
        this.reversed = flag;
    }

    public void setUrls(List<String> urlList){
        // Appends rather than replaces, so earlier urls stay in the list and are shown first.
        urls.addAll(urlList);
        loadAvatars();
    }
    public void setOneUrls(String urlList){
        urls.add(urlList);
        loadAvatars();
    }

    private void loadAvatars() {
        removeAllViews();
        // Example with maxImageCount 4: three urls give three avatars and no more icon; four or
        // more urls give four avatars followed by the more icon.
        int imageCount = urls.size() < maxImageCount? urls.size(): maxImageCount;
        for(int i = 0;i < imageCount;i ++){
            CircleImageView avatar = (CircleImageView) LayoutInflater.from(context).inflate(R.layout.layout_solo_battle_avatar_item,this,false);
            GlideHelper.getXgameManager(getContext()).load(urls.get(i)).centerCrop().override(avatar.getWidth(), avatar.getHeight()).placeholder(R.drawable.default_avatar).into(avatar);
            addView(avatar);
        }
        if(urls.size() >= maxImageCount) {
            // The more icon reuses the avatar item layout and is loaded from the icon_more
            // drawable through Glide.
            ImageView more = (ImageView) LayoutInflater.from(context).inflate(R.layout.layout_solo_battle_avatar_item, this, false);
            GlideHelper.getXgameManager(getContext()).load(Integer.valueOf(R.drawable.icon_more)).centerCrop().override(more.getWidth(), more.getHeight()).placeholder(R.drawable.default_avatar).into(more);
            addView(more);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
