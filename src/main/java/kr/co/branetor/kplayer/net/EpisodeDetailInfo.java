/*
 * Declares an empty abstract generic class with two type parameters, marked deprecated.
 */
package kr.co.branetor.kplayer.net;

@Deprecated
public abstract class EpisodeDetailInfo<Params, Progress> {}
