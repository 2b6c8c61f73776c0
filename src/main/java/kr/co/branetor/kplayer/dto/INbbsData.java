/*
 * One page of board items together with its pagination.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public interface INbbsData {

	public List<BbsData.BbsItem> getData();
	public Ipagination getPagination();

}
