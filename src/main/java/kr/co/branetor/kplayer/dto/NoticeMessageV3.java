/*
 * Notice message response holding a title, text and a list of NoticeButtonV3. The message-level
 * isForceExit returns false regardless of the stored force_exit string, while each button reads
 * force exit from its own field.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class NoticeMessageV3 implements NoticeMessage
{
	
	private static final long	serialVersionUID	= 5563888308573571419L;
	
	String force_exit;
	String title;
	String	message;
	
	public static class NoticeButtonV3 implements
	NoticeButton{
		private static final long	serialVersionUID	= -3126938282218402895L;
		String button_title;
		String url;
		String force_exit;
		String open_target;
		
		public String getUrl()
		{
			return this.url;
		}
		
		public String getText()
		{	
			return this.button_title;
		}
		
		public boolean isForceExit()
		{
			// Exact match only: "Y" gives true, while "y", "N" and null give false. Unlike
			// LiveStreamV3.isConpia, there is no case folding.
			return (this.force_exit != null && this.force_exit.equals("Y"));
		}

		@Override
		public String getOpenTarget()
		{
			return open_target;
		}
	}
	
	/**
	 * getButtons returns this list as is, so the result is null when no buttons were provided.
	 */
	List<NoticeButtonV3> buttons;
	
	@Override
	public boolean isForceExit() {
		return false;
	}
	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public String getMessage() {
		return message;
	}
	@Override
	public List<? extends NoticeButton> getButtons() {
		return buttons;
	}
	
	
}
