/*
 * Loads a voice chat implementation whose class name comes from manifest meta-data, and routes
 * calls to it through up to four ILianMai facets. getInstance builds the single instance lazily;
 * the constructor creates the class by reflection and keeps one reference per facet it implements,
 * leaving the rest null. Each public method delegates to its facet or, when that facet is null,
 * does nothing and returns 0 or false. init reads the app id and key from meta-data and pushes
 * them through the config facet before the implementation's own init.
 */
package com.lanmera.lianmai.gme;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.lanmera.account.AccountManager;
import com.lanmera.app.ChannelUtil;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.Logger;
import com.lanmera.lianmai.bean.RoomInfo;
import com.lanmera.lianmai.protocol.ILianMai;
import com.lanmera.lianmai.protocol.ILianMaiListener;

/**
 * 描述： 连麦管理器, 这里的代码注意区分 连麦时和非连麦时的部分
 */
public class LianMaiManager implements ILianMai.ILianMaiConfig, ILianMai.ILianMaiInit,
        ILianMai.ILianMaiRoom, ILianMai.ILianMaiVolume {

    private static final String TAG = "LianMaiManager";

    private final String GME_APP_ID = "GME_APP_ID"; // 腾讯GME的AppId
    private final String GME_APP_KEY = "GME_APP_KEY"; // 腾讯GME的AppKey
    private final String GME_APP_ClASS_IMPL = "GME_APP_ClASS_IMPL";

    // 单例模式
    private volatile static LianMaiManager instance;

    private ILianMai mILianMai; // 原始接口
    private ILianMai.ILianMaiInit mILianMaiInit; // 初始化功能
    private ILianMai.ILianMaiVolume mILianMaiVolume; // 连麦音量
    private ILianMai.ILianMaiRoom mILianMaiRoom; // 连麦进出房间功能
    private ILianMai.ILianMaiConfig mILianMaiConfig; // 连麦初始化前的参数配置

    /**
     * Runs once, from getInstance under the class lock. The three caught exceptions are only
     * printed, which leaves every facet null so the manager does nothing.
     */
    private LianMaiManager() {
        if (mILianMai == null) {
            try {
                // A missing key comes back as the text "null", which Class.forName rejects with
                // ClassNotFoundException.
                String gmeAppImplClassName = getMetaKey(XgameApplication.getContext(), GME_APP_ClASS_IMPL);
                Class<?> clazz = Class.forName(gmeAppImplClassName);
                // Needs an accessible no-argument constructor; otherwise InstantiationException or
                // IllegalAccessException is printed and the fields stay null.
                mILianMai = (ILianMai) clazz.newInstance();

                if (mILianMai instanceof ILianMaiInit) {
                    mILianMaiInit = (ILianMaiInit) mILianMai;
                }

                if (mILianMai instanceof ILianMaiVolume) {
                    mILianMaiVolume = (ILianMaiVolume) mILianMai;
                }

                if (mILianMai instanceof ILianMaiRoom) {
                    mILianMaiRoom = (ILianMaiRoom) mILianMai;
                }

                if (mILianMai instanceof ILianMaiConfig) {
                    mILianMaiConfig = (ILianMaiConfig) mILianMai;
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取单例对象
     */
    public static LianMaiManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance, and the second check inside the lock stops two threads from both
        // constructing.
        if (instance == null) {
            synchronized (LianMaiManager.class) {
                if (instance == null) {
                    instance = new LianMaiManager();
                }
            }
        }

        return instance;
    }

    @Override
    public void registerLianMaiListener(ILianMaiListener l) {
        if (mILianMaiInit != null) {
            mILianMaiInit.registerLianMaiListener(l);
        }
    }

    @Override
    public void unregisterLianMaiListener(ILianMaiListener l) {
        if (mILianMaiInit != null) {
            mILianMaiInit.unregisterLianMaiListener(l);
        }
    }

    @Override
    public void unregisterAllLianMaiListeners() {
        if (mILianMaiInit != null) {
            mILianMaiInit.unregisterAllLianMaiListeners();
        }
    }

    @Override
    public int getPeerVolume() {
        if (mILianMaiVolume != null) {
            return mILianMaiVolume.getPeerVolume();
        }
        return 0;
    }

    @Override
    public int getPeerMaxVolume() {
        if (mILianMaiVolume != null) {
            return mILianMaiVolume.getPeerMaxVolume();
        }
        return 0;
    }

    @Override
    public void setPeerVolume(int volume) {
        if (mILianMaiVolume != null) {
            mILianMaiVolume.setPeerVolume(volume);
        }
    }

    @Override
    public void setAppVersion(String appVersion) {
        if (mILianMaiInit != null) {
            mILianMaiInit.setAppVersion(appVersion);
        }
    }

    /**
     * The app id and key go to the config facet before the implementation's init, and the version
     * goes after it. The account id passed down comes from AccountManager rather than the userId
     * argument, and nothing here runs when the init facet is absent, even if a config facet
     * exists.
     */
    @Override
    public void init(Context mContext, String userId) {
        if (mILianMaiInit != null) {
            String gmeAppId = getMetaKey(mContext, GME_APP_ID);
            String gmeAppKey = getMetaKey(mContext, GME_APP_KEY);
            String accountId = String.valueOf(AccountManager.getInstance().getUserId());
            String versionName = ChannelUtil.getVersionName();

            setAppId(gmeAppId);
            setAppKey(gmeAppKey);

            mILianMaiInit.init(mContext, accountId);
            setAppVersion(versionName);
        }
    }

    @Override
    public void destroy() {
        if (mILianMaiInit != null) {
            mILianMaiInit.destroy();
        }
    }

    @Override
    public boolean isInRoom() {
        if (mILianMaiRoom != null) {
            return mILianMaiRoom.isInRoom();
        }

        return false;
    }

    /**
     * With no room facet the manager reports neither in a room nor idle, since both checks return
     * false.
     */
    @Override
    public boolean isIdle() {
        if (mILianMaiRoom != null) {
            return mILianMaiRoom.isIdle();
        }

        return false;
    }

    @Override
    public void enterRoom(RoomInfo roomInfo) {
        if (mILianMaiRoom != null) {

            // 先将音量键控制的音频流设置为通话, 再进入房间
            Activity topActivity = XgameApplication.getTopActivity();
            // Without a foreground activity the room is not entered and no listener callback is
            // made here; the caller only gets a log line.
            if (topActivity == null) {
                Logger.log(TAG, "enterRoom() : top activity null, return.");
                return;
            }

            // Points the activity's hardware volume keys at the voice call stream before entering,
            // so key presses adjust the call rather than media volume.
            topActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            mILianMaiRoom.enterRoom(roomInfo);
        }
    }

    @Override
    public void exitRoom() {
        if (mILianMaiRoom != null) {
            mILianMaiRoom.exitRoom();
        }
    }

    @Override
    public void setAppId(String mAppId) {
        if (mILianMaiConfig != null) {
            mILianMaiConfig.setAppId(mAppId);
        }
    }

    @Override
    public void setAppKey(String mAppKey) {
        if (mILianMaiConfig != null) {
            mILianMaiConfig.setAppKey(mAppKey);
        }
    }

    /**
     * Reads one application meta-data value as text via String.valueOf. An absent key gives
     * "null"; the initial empty value is kept only when the package lookup fails.
     */
    private String getMetaKey(Context context, String name) {
        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object object = appInfo.metaData.get(name);
            value = String.valueOf(object);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
