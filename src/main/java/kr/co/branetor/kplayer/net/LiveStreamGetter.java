/*
 * Deprecated, package-private empty class with no members.
 */
package kr.co.branetor.kplayer.net;

@Deprecated
class LiveStreamGetter
{
}
