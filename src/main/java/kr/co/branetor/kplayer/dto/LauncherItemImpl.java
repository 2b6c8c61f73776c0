/*
 * Public-field implementation of LauncherItem in which each getter returns one stored field
 * without change.
 */
package kr.co.branetor.kplayer.dto;

public class LauncherItemImpl implements LauncherItem
{

	private static final long	serialVersionUID		= -6449784582519943080L;
	/**
	 * getIndex returns this field, so the field named no holds the index.
	 */
	public int					no;
	public String				code;
	public String				title;
	public String				image_url;
	/**
	 * getPackageName reads this field under its own spelling, pakage_name. Renaming the field
	 * changes which stored value the getter returns.
	 */
	public String				pakage_name;
	public String				pad_pakage_name;
	public String				url;

	@Override
	public int getIndex()
	{
		return no;
	}

	@Override
	public String getCode()
	{
		return code;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getImageUrl()
	{
		return image_url;
	}

	@Override
	public String getPackageName()
	{
		return pakage_name;
	}

	@Override
	public String getUrl()
	{
		return url;
	}

}
