/*
 * Serializable notice list built on IBaseList of BbsData.BbsItem. It narrows getList to a concrete
 * List and exposes the underlying nbbs data.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface NoticeList extends IBaseList<BbsData.BbsItem>, Serializable
{
	@Override
	List<BbsData.BbsItem> getList();

	INbbsData getNbbs_data();
}
