/*
 * Marker type joining the protocol and listable contracts; it adds no members.
 */
package com.lanmera.base.api;

import com.lanmera.common.api.IProtocol;
import com.lanmera.common.api.Listable;

public interface DataProtocol extends IProtocol, Listable {
}
