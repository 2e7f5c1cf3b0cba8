package com.lanmera.championship.result;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.migo.R;

/**
 * Dialog of the championship result screen (a new personal best, or no chances left): an icon, a
 * title, the score and a share button. Share runs the listener and closes the dialog; the close
 * icon only closes it.
 */
public class ResultDialog extends Dialog {

    private ResultDialog(Context context) {
        super(context, R.style.BaseTransparentDialog);
    }

    public interface OnShareClickListener {
        void onShareClick();
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int score;
        private int iconRes;
        private int layoutRes;
        private OnShareClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setScore(int score) {
            this.score = score;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * The dialog's layout; it holds the title, score, icon, share and close views.
         */
        public Builder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder setListener(OnShareClickListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds and shows the dialog; nothing is shown for an activity that is finishing.
         */
        public ResultDialog show() {
            final ResultDialog dialog = new ResultDialog(context);
            View view = LayoutInflater.from(context).inflate(layoutRes, null);
            ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_dialog_score)).setText(String.valueOf(score));
            ((ImageView) view.findViewById(R.id.iv_dialog_icon)).setImageResource(iconRes);
            view.findViewById(R.id.tv_dialog_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onShareClick();
                    }
                }
            });
            view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                dialog.show();
            }
            return dialog;
        }
    }
}
