/*
 * Notice list response backed by one BbsData object: the item list, the counts and the paging flag
 * are all derived from nbbs_data on each call. Only getList tolerates a missing nbbs_data; the
 * count and paging methods dereference it directly.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class NoticeListV3 implements NoticeList
{

	private static final long	serialVersionUID	= -1821096664941936538L;
	String result;		//10000",
	String	result_msg;		//OK",
	String	server_datetime; //20140114184925",
	BbsData nbbs_data;
	
	

	@Override
	public List<BbsData.BbsItem> getList()
	{
		// Null when nbbs_data is absent; otherwise the list that BbsData holds.
		return nbbs_data == null ? null : nbbs_data.getData();
	}
	@Override
	public String getResult()
	{
		return result;
	}
	@Override
	public String getResult_msg()
	{
		return result_msg;
	}
	@Override
	public int getTotalCount() {
		// The total is stored as a string. For example, "37" gives 37, while null or non-numeric
		// text throws NumberFormatException.
		return Integer.parseInt(nbbs_data.pagination.total);
	}
	@Override
	public int getResultCount() {
		// Counts the items on this page, not the total. For example, 10 items returned out of 37
		// gives 10.
		return getNbbs_data().getData().size();
	}
	@Override
	public boolean hasMore() {
		return getNbbs_data().getPagination().isNext();
	}
	/**
	 * Ignores its argument; hasMore always reads the pagination flag.
	 */
	@Override
	public void setMore(boolean more) {
		
		
	}
	@Override
	public INbbsData getNbbs_data()
	{
		return nbbs_data;
	}
	
}
