/*
 * Shows one page of a subclass's data source at a time and wraps past the last page back to the
 * first. getItemCount sizes the current page, and adjustPosition shifts each adapter position by
 * the page offset. Binding and view-type lookup both use that shifted index. pageIndex only grows,
 * and pageIndex % pageCount picks the page; a pageSize of 0 turns paging off.
 */
package com.lanmera.home.ui.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 支持分页数据的 BindingAdapter，支持自动循环分页
 *
 * @param <T> View holder
 */
public abstract class PagedAdapter<T extends RecyclerView.ViewHolder> extends BindingAdapter<T> {

    protected int pageIndex;
    protected int pageSize;

    public PagedAdapter(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 返回 item 数量
     */
    @Override
    public final int getItemCount() {
        if (pageSize == 0) {
            return getSourceCount();
        }
        //获取数据源数量
        int sourceCount = getSourceCount();
        if (sourceCount == 0) {
            return 0;
        }
        //计算数据源一共有多少页
        int pageCount = Double
                .valueOf(Math.ceil(1.0F * sourceCount / pageSize))
                .intValue();

        // Example: 7 items with pageSize 3 make 3 pages. pageIndex 2 selects page 2, and since 7 <
        // 9 it holds 7 - 6 = 1 item; pageIndex 3 wraps to page 0 with 3 items.
        if (sourceCount >= pageSize * (pageIndex % pageCount + 1)) {
            return pageSize;
        }

        //如果数据源的现在页面不足pageSize,返回剩余的item数量
        return sourceCount - pageSize * (pageIndex % pageCount);
    }

    @Override
    protected void animateItem(T holder, int position) {
        //这里的position未经调整，循环分页时不是真实的position
    }

    @Override
    public final void onBindViewHolder(T holder, int position) {
        // bindItem receives the source index, so position 0 on page 2 with pageSize 3 becomes 6;
        // super then animates with the raw position.
        bindItem(holder, adjustPosition(position));
        super.onBindViewHolder(holder, position);
    }

    /**
     * 调整position，自动分页
     *
     * @param n 当前的position
     * @return 返回能取到正确数据的position
     */
    private int adjustPosition(int n) {
        if (pageSize == 0) {
            return n;
        }
        //计算数据源一共有多少页
        int pageCount = Double
                .valueOf(Math.ceil(1.0F * getSourceCount() / pageSize))
                .intValue();

        //调整position，在当前页面内循环
        return n + pageSize * (pageIndex % pageCount);
    }

    /**
     * 子类不能再重写 getItemViewType()方法，请重写 getItemType(int position)
     */
    @Override
    public final int getItemViewType(int position) {
        // Subclasses' getItemType receives the shifted source index, matching what bindItem sees.
        return getItemType(adjustPosition(position));
    }

    /**
     * 返回 item view 类型，不要重写 getItemViewType(int position) 方法
     */
    public int getItemType(int position) {
        return 0;
    }

    /**
     * 子类的数据源长度
     *
     * @return 分页的 source count
     */
    public int getSourceCount() {
        return 0;
    }

    /**
     * 前进到下一页
     */
    public void nextPage() {
        pageIndex++;
        onPageChanged();
        notifyDataSetChanged();
    }

    /**
     * 重置页码为第一页
     */
    public void reset() {
        // Setting -1 lets nextPage bring the index to 0 while still firing onPageChanged and a
        // full refresh.
        pageIndex = -1;
        nextPage();
    }

    protected void onPageChanged() {

    }

    /**
     * 绑定 ViewHolder
     *
     * @param holder   ViewHolder
     * @param position 真实的position
     */
    public abstract void bindItem(T holder, int position);
}
