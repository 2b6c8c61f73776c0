/*
 * Pagination view reduced to one flag that tells whether another page follows.
 */
package kr.co.branetor.kplayer.dto;

public interface Ipagination {

	boolean isNext();

}
