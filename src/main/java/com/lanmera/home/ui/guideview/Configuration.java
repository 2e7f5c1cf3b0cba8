/*
 * Holds the settings for a guide overlay that highlights a target view: padding, corner radius,
 * size, shape, offset, mask colour and alpha, plus touch and layout options. It can travel through
 * a Parcel, but only eleven ints and two booleans are written; the target view, ignoreTouch and
 * the two custom layout ids are not, so a copy rebuilt by CREATOR holds their defaults.
 */
package com.lanmera.home.ui.guideview;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Guide Configuration
 *
 */
class Configuration implements Parcelable
{
    /** Target View*/
    View targetView = null;

    /** padding */
    int paddingLeft = 0;
    int paddingTop = 0;
    int paddingRight = 0;
    int paddingBottom = 0;

    /** corner Radius */
    int cornerRadius = 0;

    /** mask's transparent degree */
    int maskAlpha = 0xff;

    /** highlight size */
    int highlightWidth = -1;
    int highlightHeight = -1;

    /** shape type */
    int shapeType = 0;

    /** offset */
    int highlightOffset = 0;

    /** mask's color */
    int maskColor = android.R.color.black;

    /** whether touching dismisses the guide */
    boolean dismissOnTouch = true;

    /** whether fullscreen */
    boolean fullscreen = false;

    /** whether touch events from the target view are ignored */
    boolean ignoreTouch = false;

    /** custom layout resource id */
    int customLayoutId = -1;

    /** custom highlight view layout id */
    int customHighlightId = -1;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here must match the read order in createFromParcel exactly; adding or
        // moving a field in only one of them shifts every later value.
        dest.writeInt(maskAlpha);
        dest.writeInt(highlightWidth);
        dest.writeInt(highlightHeight);
        dest.writeInt(maskColor);
        dest.writeInt(shapeType);
        dest.writeInt(paddingLeft);
        dest.writeInt(paddingTop);
        dest.writeInt(paddingRight);
        dest.writeInt(paddingBottom);
        dest.writeInt(cornerRadius);
        dest.writeInt(highlightOffset);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any byte
        // other than 1 as false.
        dest.writeByte((byte)(dismissOnTouch ? 1 : 0));
        dest.writeByte((byte)(fullscreen ? 1 : 0));
    }

    public static final Parcelable.Creator<Configuration> CREATOR = new Parcelable.Creator()
    {
        @Override
        public Configuration createFromParcel(Parcel in)
        {
            // Starts from a default instance, so fields that are not read keep their initial
            // values: null view, ignoreTouch false and both custom ids -1.
            Configuration configuration = new Configuration();
            configuration.maskAlpha = in.readInt();
            configuration.highlightWidth = in.readInt();
            configuration.highlightHeight = in.readInt();
            configuration.maskColor = in.readInt();
            configuration.shapeType = in.readInt();
            configuration.paddingLeft = in.readInt();
            configuration.paddingTop = in.readInt();
            configuration.paddingRight = in.readInt();
            configuration.paddingBottom = in.readInt();
            configuration.cornerRadius = in.readInt();
            configuration.highlightOffset = in.readInt();
            configuration.dismissOnTouch = in.readByte() == 1;
            configuration.fullscreen = in.readByte() == 1;
            return configuration;
        }

        @Override
        public Configuration[] newArray(int size)
        {
            return new Configuration[size];
        }
    };
}
