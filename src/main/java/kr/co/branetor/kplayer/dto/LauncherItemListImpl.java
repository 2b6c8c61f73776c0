/*
 * Wraps a list of LauncherItemImpl and hands it back as is from getLauncherItem.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class LauncherItemListImpl implements LauncherItemList
{

	private static final long serialVersionUID = 5323800227797843657L;
	List<LauncherItemImpl> launcher_app_list;

	@Override
	public List<? extends LauncherItemImpl> getLauncherItem()
	{
		return launcher_app_list;
	}

	/**
	 * Both result methods return the empty string, never null, so callers see no result code or
	 * message from this response.
	 */
	@Override
	public String getResult()
	{
		return "";
	}

	@Override
	public String getResult_msg()
	{
		return "";
	}

}
