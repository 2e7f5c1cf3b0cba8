package com.mi.mimsgsdk.video;

/**
 * Stand-in for the MiMsg SDK's video body (not served on Maven Central). The app only receives
 * it in a callback it ignores, so it has no members.
 */
public class VideoBody {
}
