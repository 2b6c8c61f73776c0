/*
 * Empty class marked @Deprecated; it declares no members.
 */
package kr.co.branetor.kplayer.dto;

@Deprecated
public class ChannelItemV2 {
}
