package com.lanmera.championship.guide;

/**
 * 开始游戏前需要做校验
 *
 */
public class CheckStartGameResult extends BuyTicketResult{

}
