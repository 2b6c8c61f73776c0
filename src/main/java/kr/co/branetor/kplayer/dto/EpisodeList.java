/*
 * Marks a list of episodes, built on IBaseList, as Serializable.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface EpisodeList extends IBaseList<Episode>,Serializable{

}
