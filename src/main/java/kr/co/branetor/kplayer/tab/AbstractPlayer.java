/*
 * An empty abstract class marked deprecated, with no members.
 */
package kr.co.branetor.kplayer.tab;

@Deprecated
public abstract class AbstractPlayer {
}
