/*
 * Keeps a pool of robot user profiles and hands out random picks from it, mainly avatar URLs.
 * init() first loads the last saved pool from shared preferences as JSON, then requests a fresh
 * pool from the home data service. A successful response replaces the pool, rebuilds the male and
 * female lists, and saves the JSON on a background thread. Picks draw distinct random indices from
 * the whole pool or from one gender list. pickProfilesByFemaleRate combines a female draw and a
 * male draw and shuffles them together.
 */
package com.lanmera.app;

import com.google.common.collect.Lists;
import com.lanmera.base.ServiceLocator;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.home.model.RobotInfo;
import com.lanmera.home.model.UserSimpleProfile;
import com.lanmera.util.BirthdayUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 管理机器人头像
 */
public class RobotAvatarManager {
    private static final String ROBOT_AVATARS_PREF_KEY = "robot_avatars_pref_key_new";

    /**
     * Full pool; the gender lists below are derived from it and rebuilt whenever it is replaced.
     */
    private UserSimpleProfile[] avatars;
    private List<UserSimpleProfile> maleProfiles;
    private List<UserSimpleProfile> femaleProfiles;
    private Random random = new Random();

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class.
     */
    private static class SingletonHolder {
        private static RobotAvatarManager INSTANCE = new RobotAvatarManager();
    }

    private RobotAvatarManager() {
    }

    public static RobotAvatarManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The split runs on the caller's thread, so the gender lists match the new pool at once; only
     * the preferences write is deferred.
     */
    public void setAvatars(UserSimpleProfile[] avatars) {
        this.avatars = avatars;
        splitByGender();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                saveAvatars();
            }
        });
    }

    private void saveAvatars() {
        // An empty pool is not saved, so the last non-empty saved pool is kept.
        if (avatars == null || avatars.length == 0) {
            return;
        }

        String json = GsonHelper.getInstance().toJson(avatars);
        SharedPrefs.putString(XgameApplication.getAppContext(), ROBOT_AVATARS_PREF_KEY, "" + json);
    }

    /**
     * 初始化，获取头像加载数据
     */
    public void init() {
        loadAvatars();
        fetchRobotAvatars();
    }

    private void loadAvatars() {
        String avatarsJson = SharedPrefs.getString(XgameApplication.getAppContext(), ROBOT_AVATARS_PREF_KEY, "");
        // When nothing was ever saved, avatars stays null until a fetch succeeds, and every pick
        // returns null.
        if (!BirthdayUtils.isEmpty(avatarsJson)) {
            avatars = GsonHelper.getInstance().fromJson(avatarsJson, UserSimpleProfile[].class);
            splitByGender();
        }
    }

    // gender：1 男，2 女
    private void splitByGender() {
        maleProfiles = Lists.newArrayList();
        femaleProfiles = Lists.newArrayList();
        // A profile with any gender other than 1 or 2 stays in the full pool but goes into neither
        // list.
        for (UserSimpleProfile avatar : avatars) {
            if (avatar.gender == 1) {
                maleProfiles.add(avatar);
            } else if (avatar.gender == 2) {
                femaleProfiles.add(avatar);
            }
        }
    }

    private void fetchRobotAvatars() {
        ServiceLocator.getHomeDataService().reqRobotAvatars()
                .enqueue(new ApiCallback2<RobotInfo>() {
                    @Override
                    public void onFailure(RobotInfo msg) {
                    }

                    @Override
                    public void onSuccess(RobotInfo msg) {
                        // A null body leaves the current pool unchanged, as does a failure.
                        if (msg != null) {
                            setAvatars(msg.robotInfos);
                        }
                    }
                });
    }

    /**
     * 随机获取机器人头像
     */
    public String[] getAvatarUrls(int count) {
        String[] urls = null;
        // Gender type 3 matches neither gender branch, so the draw is from the whole pool.
        UserSimpleProfile[] profiles = pickRandomProfiles(count, 3);
        if (profiles != null && profiles.length > 0) {
            int size = profiles.length;
            urls = new String[size];
            for (int i = 0; i < size; i++) {
                urls[i] = profiles[i].avatar;
            }
        }
        return urls;
    }

    /**
     * @param genderType 1 男，2 女，其他值不区分性别
     */
    private UserSimpleProfile[] pickRandomProfiles(int count, int genderType) {
        // count is checked here against the whole pool; a gender draw is checked against its own
        // list size further down.
        if (avatars == null || avatars.length == 0 || count <= 0 || count > avatars.length) {
            return null;
        }

        UserSimpleProfile[] profile = new UserSimpleProfile[count];

        UserSimpleProfile[] arrays = null;
        if (genderType == 1) {
            if (maleProfiles != null && maleProfiles.size() > 0) {
                arrays = new UserSimpleProfile[maleProfiles.size()];
                maleProfiles.toArray(arrays);
            }
        } else if (genderType == 2) {
            if (femaleProfiles != null && femaleProfiles.size() > 0) {
                arrays = new UserSimpleProfile[femaleProfiles.size()];
                femaleProfiles.toArray(arrays);
            }
        } else {
            arrays = avatars;
        }

        // Null when the requested gender list is missing or empty.
        if (arrays == null) {
            return null;
        }

        int len = arrays.length;
        if (count <= len) {
            Set<Integer> indexSets = new HashSet<>(count);
            // Rejection sampling: a repeated index undoes the step with i--, so the loop ends only
            // after count distinct indices. For example, 3 picks from 5 can take more than three
            // draws.
            for (int i = 0; i < count; i++) {
                int index = random.nextInt(len);
                if (indexSets.contains(index)) {
                    i--;
                } else {
                    indexSets.add(index);
                    profile[i] = arrays[index];
                }
            }
            return profile;
        }
        return null;
    }

    /**
     * 根据女性用户比例随机获取用户信息
     * @param femaleRate 女性用户比例，取值[0~1]
     */
    public UserSimpleProfile[] pickProfilesByFemaleRate(int count, float femaleRate) {
        if (femaleRate < 0 || femaleRate > 1) {
            throw new IllegalArgumentException("female rate error, must >=0 and <=1");
        }
        // Truncated toward zero: count 5 with rate 0.5 gives 2.5, so the split is 2 female and 3
        // male.
        int femaleCount = Float.valueOf(count * femaleRate).intValue();
        if (femaleCount > count) {
            femaleCount = count;
        }
        int maleCount = count - femaleCount;
        UserSimpleProfile[] femaleProfiles = pickRandomProfiles(femaleCount, 2);
        UserSimpleProfile[] maleProfiles = pickRandomProfiles(maleCount, 1);

        // If one draw returned null, the other is returned alone, so the result can hold fewer
        // than count profiles or be null.
        if (femaleProfiles == null || femaleProfiles.length == 0) {
            return maleProfiles;
        } else if (maleProfiles == null || maleProfiles.length == 0) {
            return femaleProfiles;
        }

        UserSimpleProfile[] profiles = new UserSimpleProfile[count];
        // Females fill the front of the array and males the back; the shuffle then mixes them.
        System.arraycopy(femaleProfiles, 0, profiles, 0, femaleCount);
        System.arraycopy(maleProfiles, 0, profiles, femaleCount, maleCount);

        return shuffle(profiles);
    }

    private UserSimpleProfile[] shuffle(UserSimpleProfile[] infos) {
        // Arrays of two or fewer elements are returned in their given order.
        if (infos != null && infos.length > 2) {
            int len = infos.length;
            // Each position is swapped with a random other position; the while loop redraws until
            // j differs from i.
            for (int i = 0, j = 0; i < len; i++) {
                j = i;
                while (i == j) {
                    j = random.nextInt(len);
                }
                UserSimpleProfile temp = infos[i];
                infos[i] = infos[j];
                infos[j] = temp;
            }
        }

        return infos;
    }
}
