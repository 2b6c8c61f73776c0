/*
 * Empty deprecated class with no members.
 */
package kr.co.branetor.kplayer.dto;

@Deprecated
public class ChannelsV2 {
}
