/*
 * Declares the contract for voice messages: setup with a context and record listener, starting and
 * stopping recording, and URL playback.
 */
package com.mi.mimsgsdk;

import android.content.Context;

import com.xiaomi.channel.common.audio.VoicePlayer;

public interface AudioMsgSdkInterface {
    void audioMsgSdkInit(Context context, AudioRecordListener audioRecordListener);

    void playVoiceWithUrl(String url);

    /**
     * Same as the one-argument form but also takes a VoicePlayer.PlayListener.
     */
    void playVoiceWithUrl(String url, VoicePlayer.PlayListener listener);

    void startRecord();

    void stopPlayVoice();

    void stopRecord();
}
