/*
 * Location list response that implements LocationList with its own field names. The items are
 * LocItemV3 objects whose location getters turn null into the empty string, so callers can compare
 * or show them without null checks. The paging methods report zero counts and no further page, and
 * setMore stores nothing.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class LocationListV3 implements LocationList
{

	private static final long	serialVersionUID	= 5544327577731592271L;
	String result;		//10000",
	String	resultCode;		//OK",
	String	locVer;			//20131024045331",
	/**
	 * getList returns this list itself, or null when it is absent.
	 */
	List<LocItemV3> locList;

	/**
	 * Entry record in which each location getter returns "" for a missing field. Its IBaseData
	 * result methods return null, because items carry no result of their own.
	 */
	public static class LocItemV3 implements LocationList.LocationItem
	{

		private static final long	serialVersionUID	= -7234534994070904948L;
		String idx;																				
		String status;																			
		String code;																			
		String shortName;
		String locationName;
		String parentCode;
		
		@Override
		public String getId()
		{
			// Example: a missing idx yields ""; "12" yields "12" unchanged.
			return (idx == null) ? "" :idx ;
		}

		@Override
		public String getStatus()
		{
			return (status == null) ? "" :status ;
		}

		@Override
		public String getCode()
		{
			return (code == null) ? "" : code;
		}

		@Override
		public String getLocName()
		{
			return (locationName == null ) ? "" : locationName;
		}

		@Override
		public String getShortName()
		{
			return (shortName == null ) ? "" : shortName;
		}

		@Override
		public String getParentCode()
		{
			return (parentCode == null) ? "" :parentCode;
		}

		@Override
		public String getResult()
		{
			return null;
		}

		@Override
		public String getResult_msg()
		{
			return null;
		}

	}

	@Override
	public String getResult()
	{
		return result;
	}

	@Override
	public String getResult_msg()
	{
		// The message comes from resultCode, so whatever text resultCode holds is what callers
		// receive as the result message.
		return resultCode;
	}

	/**
	 * Returns 0 even when locList has entries; getList().size() gives the number of entries held.
	 */
	@Override
	public int getTotalCount()
	{
		return 0;
	}

	@Override
	public int getResultCount()
	{
		return 0;
	}

	/**
	 * Always false, so a paging loop over this list stops after the first page.
	 */
	@Override
	public boolean hasMore()
	{
		return false;
	}

	/**
	 * Ignores its argument, so hasMore stays false after any call.
	 */
	@Override
	public void setMore(boolean more)
	{
		
	}

	@Override
	public List<? extends LocationItem> getList()
	{
		return locList;
	}

	@Override
	public String getLocationVersion()
	{
		return locVer;
	}

}
