package com.mi.mimsgsdk;

/**
 * Stand-in for the MiMsg SDK's voice recording listener (not served on Maven Central). The app
 * only names it in AudioMsgSdkInterface, so it has no members.
 */
public interface AudioRecordListener {
}
