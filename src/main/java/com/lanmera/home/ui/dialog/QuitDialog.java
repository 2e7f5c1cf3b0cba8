/*
 * Shows a title-less confirmation dialog with quit, cancel and close controls, reporting a page
 * view each time it is shown and a click event for each control. Quit opens the home route with an
 * "exit" fragment, dismisses, then calls the watchdog's finishAll; cancel and close only dismiss.
 */
package com.lanmera.home.ui.dialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmera.app.XgameApplication;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.uisupport.touch.TouchListeners;
import com.lanmera.monitor.AppRunningWatchDog;

/**
 * Description:<Trigger quit event dialog.>
 * 退出 Dialog
 */
public class QuitDialog extends Dialog implements View.OnClickListener
{
    private TextView quitText;
    private TextView cancelText;
    private ImageView closeIcon;

    public QuitDialog(Context context)
    {
        this(context, R.style.BaseTransparentDialog);
    }

    public QuitDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        // The view is built in the constructor, so the dialog is complete before show is called.
        initView();
    }

    private void initView()
    {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.widge_quite_dialog, null);
        quitText = (TextView)content.findViewById(R.id.txt_quit);
        cancelText = (TextView)content.findViewById(R.id.txt_cancel);
        closeIcon = (ImageView)content.findViewById(R.id.iv_close);
        bindListeners();
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
        // Outside touches do not dismiss, though the back key can still cancel since setCancelable
        // is not changed.
        setCanceledOnTouchOutside(false);
    }

    private void bindListeners()
    {
        quitText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        // Only the two text buttons get press feedback; the close icon does not.
        quitText.setOnTouchListener(TouchListeners.PRESS_FEEDBACK);
        cancelText.setOnTouchListener(TouchListeners.PRESS_FEEDBACK);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.txt_quit: //退出app
                Router.open("xgame://migo.com/home#exit");
                trackClick("quit", "退出");
                dismiss();
                AppRunningWatchDog.getInstance((Application)XgameApplication.getInstance()).finishAll();

                break;

            case R.id.txt_cancel: //再玩一会
                dismiss();
                trackClick("playMore", "再玩一会");
                break;

            case R.id.iv_close: //关闭X
                trackClick("close", "关闭X");
                dismiss();
                break;

            default:
                break;
        }
    }

    private void trackClick(String event, String label)
    {
        // All three clicks share the same category, element type and page labels and differ only
        // in event name and label.
        StatisticReporter.reportEvent("CLICK", event, label, "btn", "退出app弹窗", "退出app弹窗", null);
    }

    @Override
    public void show()
    {
        // Reported after super.show(), so each display of the dialog counts once.
        super.show();
        StatisticReporter.report(new PageViewReport("退出app弹窗"));
    }
}
