/*
 * Carries the robot user list as an array of simple profiles.
 */
package com.lanmera.home.model;

import com.lanmera.base.api.DataProtocol;

public class RobotInfo implements DataProtocol {

    /** 机器人用户列表 */
    public  UserSimpleProfile[] robotInfos;

}
