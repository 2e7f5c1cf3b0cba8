/*
 * Volume control panel with two seek bars: one mirrors the device music stream through
 * AudioManager, and the other mirrors the peer's volume through LianMaiManager. updateViews scales
 * each current volume onto its bar and picks an on or off icon, while releasing a bar writes the
 * scaled value back. Touches and volume keys reach the owning popup through
 * restartParentAutoDismiss to keep it open. The volume keys step the music stream by one unit here
 * instead of the system handling them.
 */
package com.lanmera.lianmai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lanmera.common.util.Logger;
import com.lanmera.lianmai.gme.LianMaiManager;
import com.lanmera.migo.R;

/**
 * 描述：连麦系统 音量控制器 view 部分
 */
public class LianMaiCtrlPanelView extends RelativeLayout {

    private static final String TAG = "LianMaiCtrlPanelView";

    private SeekBar speaker;       // 扬声器音量进度条

    private SeekBar peer;        // 对方麦克风音量进度条

    private ImageView ivSpeaker;
    private ImageView ivPeer;

    /**
     * Owning popup, used only to restart its auto-dismiss timer; may be null.
     */
    private LianMaiCtrlPanelPopupWindow parent;

    public LianMaiCtrlPanelView(Context context, LianMaiCtrlPanelPopupWindow parent) {
        super(context);

        this.parent = parent;

        init();
    }

    public void init() {

        // inflate layout
        inflate(getContext(), R.layout.layout_lianmai_ctrl_panel, this);

        // Focus lets this view receive the volume key events handled in onKeyDown and onKeyUp.
        setFocusable(true);
        setFocusableInTouchMode(true);

        initViews();
    }

    /**
     * Called for touch events headed to the children, including seek bar drags, so any interaction
     * restarts the dismiss timer. It still returns the default result, so the children keep
     * receiving events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        Logger.log(TAG, "onInterceptTouchEvent");

        // reset timer in parent
        restartParentAutoDismiss();

        return super.onInterceptTouchEvent(ev);
    }

    private void initViews() {

        speaker = findViewById(R.id.seek_speaker);
        peer = findViewById(R.id.seek_mic);

        ivSpeaker = findViewById(R.id.iv_speaker);
        ivPeer = findViewById(R.id.iv_mic);

        speaker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Volume is written only when the drag ends, not on every progress change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                setSpeakerBySeekBar();
            }
        });

        peer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                setPeerMicBySeekBar();
            }
        });
    }


    /**
     * 更新UI
     */
    public void updateViews() {

        updateSpeakerViews();
        updatePeerMicViews();
    }

    /**
     * 更新扬声器
     */
    private void updateSpeakerViews() {

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // A zero or negative reading, including a max of 0, shows an empty bar and the off icon
        // and avoids dividing by zero.
        if (maxVolume <= 0 || currVolume <= 0) {
            speaker.setProgress(0);
            ivSpeaker.setImageResource(R.drawable.ic_lianmai_speaker_off);

        } else {
            // Scales stream steps onto the bar with integer division: with a stream max of 15,
            // volume 7 and a bar max of 100, progress is 7 * 100 / 15 = 46.
            speaker.setProgress(currVolume * speaker.getMax() / maxVolume);
            ivSpeaker.setImageResource((speaker.getProgress() > 0) ? R.drawable.ic_lianmai_speaker_on : R.drawable.ic_lianmai_speaker_off);
        }
    }

    /**
     * 更新麦克风
     */
    private void updatePeerMicViews() {

        LianMaiManager mILianMaiManager = LianMaiManager.getInstance();

        int maxVolume = mILianMaiManager.getPeerMaxVolume();
        int currVolume = mILianMaiManager.getPeerVolume();

        Logger.log(TAG, "updateViews() : currentMic - " + currVolume + ", maxMic - " + maxVolume);

        // When the manager has no volume facet both readings are 0, so the bar shows empty and the
        // icon off.
        if (maxVolume <= 0 || currVolume <= 0) {
            peer.setProgress(0);
            ivPeer.setImageResource(R.drawable.ic_lianmai_mic_off);

        } else {
            peer.setProgress(currVolume * peer.getMax() / maxVolume);
            ivPeer.setImageResource((peer.getProgress() > 0) ? R.drawable.ic_lianmai_mic_on : R.drawable.ic_lianmai_mic_off);
        }
    }

    private void setSpeakerBySeekBar() {

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Maps back with truncation: progress 46 on a 100 bar with max 15 gives 15 * 46 / 100 = 6.
        // Flag 0 changes the volume without showing the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * speaker.getProgress() / speaker.getMax(), 0);

        ivSpeaker.setImageResource((speaker.getProgress() > 0) ? R.drawable.ic_lianmai_speaker_on : R.drawable.ic_lianmai_speaker_off);

    }

    private void setPeerMicBySeekBar() {

        LianMaiManager mILianMaiManager = LianMaiManager.getInstance();

        int max = mILianMaiManager.getPeerMaxVolume();
        // With no volume facet max is 0, so 0 is sent and the manager drops it.
        mILianMaiManager.setPeerVolume(max * peer.getProgress() / peer.getMax());

        int peerProgress = peer.getProgress();
        ivPeer.setImageResource((peerProgress > 0) ? R.drawable.ic_lianmai_mic_on : R.drawable.ic_lianmai_mic_off);
    }

    /**
     * Consumes volume key releases so they are not passed on, matching the presses taken in
     * onKeyDown.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        Logger.log(TAG, "onKeyUp() : keyCode - " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;

        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Logger.log(TAG, "onKeyDown() : keyCode - " + keyCode);

        // Each press restarts the popup timer, then moves the music stream one step; returning
        // true marks the key as handled.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // decrease speaker volume
            restartParentAutoDismiss();
            decreaseSpeaker();
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // increase speaker volume
            restartParentAutoDismiss();
            increaseSpeaker();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提高扬声器设置
     */
    private void increaseSpeaker() {

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);    // 获取系统最大音量
        int progress = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Stops at the stream max, so pressing up at full volume changes nothing and skips the
        // refresh.
        if (progress != max) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (progress + 1), 0);

            updateSpeakerViews();
        }
    }

    /**
     * 降低扬声器音量
     */
    private void decreaseSpeaker() {

        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int progress = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Stops at 0 in the same way.
        if (progress != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (progress - 1), 0);

            updateSpeakerViews();
        }
    }

    /**
     * 刷新定时器
     */
    private void restartParentAutoDismiss() {
        if (parent != null) {
            parent.restartAutoDismissTimer();
        }
    }

    /**
     * Decodes a drawable resource, scales it to the given pixel size and wraps it. A bitmap with
     * density 0, meaning none was recorded, gets the display's density as its target.
     */
    private BitmapDrawable getResDrawable(int id, int scaledWidth, int scaledHeight) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

        if (bitmapDrawable.getBitmap().getDensity() == 0) {
            bitmapDrawable.setTargetDensity(getResources().getDisplayMetrics());
        }

        return bitmapDrawable;
    }
}
