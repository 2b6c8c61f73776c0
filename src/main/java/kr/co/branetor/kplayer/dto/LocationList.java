/*
 * Serializable list of location entries built on IBaseList, with one version string for the whole
 * list. Each LocationItem is itself an IBaseItem and carries an id, status, code, long and short
 * names, and a parent code.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface LocationList extends IBaseList<LocationList.LocationItem>, Serializable
{

	public interface LocationItem extends IBaseItem, Serializable
	{
		String getId();

		String getStatus();

		String getCode();

		String getLocName();

		String getShortName();

		String getParentCode();
		
	}

	String getLocationVersion();

}
