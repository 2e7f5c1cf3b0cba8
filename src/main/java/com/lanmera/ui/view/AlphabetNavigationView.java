/*
 * A vertical list of the letters A to Z plus '#' that turns a finger dragged over it into letter
 * selections for a NavigationListener. An item touch listener claims any event that lands on a
 * letter. It then maps each later event's position to LETTERS and calls selectLetter only when the
 * letter changes. Lifting the finger, moving off the items or landing on an unknown position calls
 * clearSelection. The adapter and the touch handling index the same LETTERS array, so list
 * position i always stands for LETTERS[i].
 */
package com.lanmera.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmera.common.util.Logger;
import com.lanmera.migo.R;

public class AlphabetNavigationView extends RecyclerView {
    private static final Character[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'};

    private NavigationListener listener;

    private AlphabetAdapter adapter;

    public AlphabetNavigationView(Context context) {
        super(context);
        init(context);
    }

    public AlphabetNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlphabetNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        adapter = new AlphabetAdapter();
        this.setLayoutManager(new LinearLayoutManager(context));
        this.setAdapter(adapter);

        this.addOnItemTouchListener(new OnItemTouchListener() {
            // Stops selectLetter from repeating while the finger stays on one letter. It is reset
            // when a new gesture starts.
            private int lastPosition = -1;

            // Returning true for a touch on a letter makes this listener take the gesture from the
            // list. A touch between or beyond the items clears the selection and is left to the
            // list.
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    lastPosition = -1;
                }
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    return true;
                } else {
                    if (listener != null) {
                        listener.clearSelection();
                    }
                    return false;
                }
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Lifting the finger clears the selection. The code below still runs for the up
                // event and reports a letter only if it differs from the last one.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.clearSelection();
                    }
                }

                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    if (listener != null) {
                        listener.clearSelection();
                    }
                    return;
                }

                int position = rv.getChildLayoutPosition(child);
                // getChildLayoutPosition gives -1 for a child without a layout position. That case
                // and any index past LETTERS are treated like a touch off the letters.
                if (position < 0 || position >= LETTERS.length) {
                    if (listener != null) {
                        listener.clearSelection();
                    }
                    return;
                }

                // Example: dragging from A down to C reports A, B and C once each, however many
                // move events arrive over each letter.
                if (lastPosition != position) {
                    lastPosition = position;
                    Logger.debug("AlphabetNavigationView", "position " + position);
                    if (listener != null) {
                        listener.selectLetter(LETTERS[position]);
                    }
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    public void setNavigationListener(NavigationListener listener) {
        this.listener = listener;
    }

    private static class AlphabetAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.alphabet_navigation_item, null);
            return new LetterViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ((LetterViewHolder) holder).label.setText(String.valueOf(LETTERS[position]));
        }

        @Override
        public int getItemCount() {
            return LETTERS.length;
        }
    }

    private static class LetterViewHolder extends ViewHolder {
        TextView label;

        LetterViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must be a TextView, or this cast fails when a holder is
            // created.
            label = (TextView) itemView;
        }
    }

    public interface NavigationListener {
        void selectLetter(Character ch);

        void clearSelection();
    }
}
