package com.library.banner.res;

import com.lanmera.R;

/**
 * Resource ids of the banner, taken from the app's generated R.
 */
public final class ResourceIds {

  private ResourceIds() {
  }

  /**
   * The Banner styleable (res/values/attrs.xml) and the offsets of its attributes.
   */
  public static final class BannerStyleable {

    public static final int[] Banner = R.styleable.Banner;
    public static final int Banner_banner_interval = R.styleable.Banner_banner_interval;
    public static final int Banner_banner_auto_play = R.styleable.Banner_banner_auto_play;
    public static final int Banner_banner_loop = R.styleable.Banner_banner_loop;
    public static final int Banner_banner_orientation = R.styleable.Banner_banner_orientation;

    private BannerStyleable() {
    }
  }
}
