/*
 * Builds a confirmation dialog with up to two buttons, set up through setters but put together
 * only when show() runs. show() returns early for an Activity that is finishing or destroyed.
 * Otherwise buildView() inflates the layout, applies the stored texts, backgrounds and tags, and
 * sizes the centered window before the platform shows it. Because buildView() reads the fields at
 * that moment, setters must be called before show() to take effect. Each button click reports its
 * tag to the listener and closes the dialog only when that tag is "cancel".
 */
package com.lanmera.util.dialog.operatedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanmera.common.util.DensityUtils;
import com.lanmera.migo.R;

public class SimpleDialog extends Dialog {
    private TextView contentTextView;
    private TextView firstButton;
    private TextView secondButton;
    private OnButtonClickListener listener;

    private String content;
    private String firstButtonText;
    private String secondButtonText;

    /**
     * The first button defaults to the "cancel" tag, so it closes the dialog with no setup. The
     * second tag stays null until set, so its clicks pass null to the listener and never dismiss.
     */
    private String firstButtonTag = "cancel";
    private String secondButtonTag;

    /**
     * Style 0 selects the gray selector and any other value the blue one, so the defaults give a
     * gray first button and a blue second button.
     */
    private int firstButtonStyle = 0;
    private int secondButtonStyle = 1;

    /**
     * Kept apart from getContext() because Dialog may wrap a themed context around the one given;
     * show() needs this original object to test whether it is an Activity.
     */
    private Context context;

    public SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public SimpleDialog(Context context) {
        this(context, R.style.BaseTransparentDialog);
    }

    public void buildView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.widge_simple_dialog, null);

        contentTextView = (TextView) rootView.findViewById(R.id.simple_dialog_content);
        firstButton = (TextView) rootView.findViewById(R.id.simple_dialog_first_btn);
        secondButton = (TextView) rootView.findViewById(R.id.simple_dialog_second_btn);

        contentTextView.setText(content);
        firstButton.setText(firstButtonText);
        if (firstButtonStyle == 0) {
            firstButton.setBackground(context.getResources().getDrawable(R.drawable.selector_simple_dialog_gray_btn));
        } else {
            firstButton.setBackground(context.getResources().getDrawable(R.drawable.selector_simple_dialog_blue_btn));
        }

        if (secondButtonStyle == 0) {
            secondButton.setBackground(context.getResources().getDrawable(R.drawable.selector_simple_dialog_gray_btn));
        } else {
            secondButton.setBackground(context.getResources().getDrawable(R.drawable.selector_simple_dialog_blue_btn));
        }

        // TextUtils.isEmpty treats null and "" alike, so leaving the second text unset hides that
        // button and widens the lone first button to 167 dp.
        if (TextUtils.isEmpty(secondButtonText)) {
            secondButton.setVisibility(View.GONE);
            firstButton.getLayoutParams().width = DensityUtils.dp2px(context, 167.0F);
        } else {
            secondButton.setText(secondButtonText);
        }

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(firstButtonTag);
                }
                // The listener is notified before the dismiss check, so it sees every click; any
                // tag other than "cancel" leaves the dialog open for the listener to close.
                if ("cancel".equals(firstButtonTag)) {
                    dismiss();
                }
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onButtonClick(secondButtonTag);
                }
                if ("cancel".equals(secondButtonTag)) {
                    dismiss();
                }
            }
        });

        // Requested before setContentView because a Window accepts feature requests only before
        // its content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window size is fixed at 313 by 177 dp, converted to pixels by DensityUtils for the
        // current screen.
        lp.width = DensityUtils.dp2px(context, 313.0F);
        lp.height = DensityUtils.dp2px(context, 177.0F);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        Activity activity = null;
        if (context instanceof  Activity) {
            activity = (Activity) context;
        }

        // Adding a dialog window to an Activity that is finishing or destroyed can fail with a
        // window token error, so show() does nothing then. Contexts that are not an Activity skip
        // this check.
        if (activity != null) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }

        buildView();
        super.show();
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFirstButtonStyle(int style) {
        this.firstButtonStyle = style;
    }

    public void setFirstButtonText(String firstButtonText) {
        this.firstButtonText = firstButtonText;
    }

    public void setSecondButtonText(String secondButtonText) {
        this.secondButtonText = secondButtonText;
    }

    public void setFirstButtonTag(String firstButtonTag) {
        this.firstButtonTag = firstButtonTag;
    }

    public void setSecondButtonTag(String secondButtonTag) {
        this.secondButtonTag = secondButtonTag;
    }

    public interface OnButtonClickListener {
        void onButtonClick(String tag);
    }
}
