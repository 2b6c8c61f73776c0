/*
 * XML-parsed notice response. parse walks the pull parser's events once and fills in the board
 * info, the message list and the result status. Start tags create objects or read attributes, text
 * events are routed by the most recent start tag into the current message, and end tags commit the
 * board info or the message to this object. The nbbs accessors of NoticeItem return null here,
 * because this shape has only board info and messages.
 */
package kr.co.branetor.kplayer.dto;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class NoticeItemV2 implements XMLData, NoticeItem
{

	private static final long	serialVersionUID	= 1401868875820170120L;
	private BoardInfoV2				mBoardInfo;
	/**
	 * Starts as an empty list so addMessage works without setup. setMessages replaces it with the
	 * list passed in, which may be null.
	 */
	private ArrayList<MessageV2>	Messages			= new ArrayList<MessageV2>();
	/**
	 * Set from the stat attribute of an rsp element during parse.
	 */
	String	result;

	public BoardInfoV2 getBoardInfo()
	{
		return mBoardInfo;
	}

	public void setBoardInfo(BoardInfoV2 mBoardInfo)
	{
		this.mBoardInfo = mBoardInfo;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes also show up in this object.
	 */
	public ArrayList<MessageV2> getMessages()
	{
		return Messages;
	}

	public void setMessages(ArrayList<MessageV2> messages)
	{
		Messages = messages;
	}

	/**
	 * Appends to whichever list is current; after setMessages(null) this call throws
	 * NullPointerException.
	 */
	public void addMessage(MessageV2 messages)
	{
		Messages.add(messages);
	}

	public NoticeItemV2()
	{

	}

	/**
	 * Reads from the parser's current event through END_DOCUMENT. Events the parser has already
	 * consumed are not seen again.
	 */
	@Override
	public void parse(XmlPullParser xpp)
	{

		// Any exception, such as a non-numeric value or a missing parent object, ends parsing
		// silently. Whatever was committed before it is kept, and nothing tells the caller that
		// parsing stopped.
		try
		{
			int eventType = xpp.getEventType();
			// tag is set on start tags and cleared on end tags, and TEXT events are routed by its
			// current value.
			String tag = null;
			// These locals hold the objects under construction. They become visible on this object
			// only when the matching end tag is reached.
			BoardInfoV2 boardInfo = null;
			MessageV2 message = null;
			BoardInfoV2.Board board = null;
			BoardInfoV2.Category category;
			BoardInfoV2.Type type;
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				switch(eventType)
				{
					case XmlPullParser.START_TAG:
						tag = xpp.getName();
						// Tag names are compared exactly, so case matters.
						if(tag.equals("boardInfo"))
						{
							boardInfo = new BoardInfoV2();
						} else if(tag.equals("board"))
						{
							// board, category and type are read only from attributes, never from
							// text, and each one is attached to boardInfo as soon as it is read.
							board = new BoardInfoV2.Board();
							int count = xpp.getAttributeCount();
							for(int i = 0; i < count; i++)
							{
								String name = xpp.getAttributeName(i);
								// The value is fetched by name with a null namespace rather than
								// by index i.
								String val = xpp.getAttributeValue(null, name);
								if(name.equals("id"))
								{
									// A non-numeric id throws NumberFormatException, which ends
									// the whole parse through the catch at the end.
									board.setId(Integer.parseInt(val));
								} else if(name.equals("name"))
								{
									board.setName(val);
								} else if(name.equals("title"))
								{
									board.setTitle(val);
								}
							}
							// Needs an earlier boardInfo start tag. A board element outside
							// boardInfo throws NullPointerException and stops parsing.
							boardInfo.setBoard(board);
						} else if(tag.equals("category"))
						{
							category = new BoardInfoV2.Category();
							int count = xpp.getAttributeCount();
							for(int i = 0; i < count; i++)
							{
								String name = xpp.getAttributeName(i);
								String val = xpp.getAttributeValue(null, name);
								if(name.equals("id"))
								{
									category.setId(Integer.parseInt(val));
								} else if(name.equals("name"))
								{
									category.setName(val);
								}
							}
							boardInfo.setCategory(category);
						} else if(tag.equals("type"))
						{
							type = new BoardInfoV2.Type();
							int count = xpp.getAttributeCount();
							for(int i = 0; i < count; i++)
							{
								String name = xpp.getAttributeName(i);
								String val = xpp.getAttributeValue(null, name);
								if(name.equals("id"))
								{
									type.setId(Integer.parseInt(val));
								} else if(name.equals("name"))
								{
									type.setName(val);
								} else if(name.equals("desc"))
								{
									type.setDesc(val);
								}
							}
							boardInfo.setType(type);
						} else if(tag.equals("message"))
						{
							message = new MessageV2();
						} else if(tag.equals("rsp"))
						{
							// Only the stat attribute of rsp is kept; any other attribute is
							// skipped.
							int count = xpp.getAttributeCount();
							for(int i = 0; i < count; i++)
							{
								String name = xpp.getAttributeName(i);
								String val = xpp.getAttributeValue(null, name);
								if(name.equals("stat"))
								{
									result = val;
								}
							}
						}
						break;
					case XmlPullParser.TEXT:
						String sVal = xpp.getText();
						// Text after an end tag arrives with tag already cleared, so whitespace
						// between elements is ignored. Text right after a container start tag such
						// as message matches no branch and is dropped as well.
						if(tag != null)
						{
							// Every branch writes into message, so these tags must sit inside a
							// message element. Outside one, message is null and parsing stops.
							if(tag.equals("messageId"))
							{
								message.setMessageId(Integer.parseInt(sVal));
							} else if(tag.equals("messageNumber"))
							{
								message.setMessageNumber(Integer.parseInt(sVal));
							} else if(tag.equals("messageLevel"))
							{
								message.setMessageLevel(Integer.parseInt(sVal));
							} else if(tag.equals("title"))
							{
								message.setTitle(sVal);
							} else if(tag.equals("viewCount"))
							{
								message.setViewCount(Integer.parseInt(sVal));
							} else if(tag.equals("imagePath"))
							{
								message.setImagePath(sVal);
							} else if(tag.equals("registerId"))
							{
								message.setRegisterId(sVal);
							} else if(tag.equals("registerName"))
							{
								message.setRegisterName(sVal);
							} else if(tag.equals("registerDate"))
							{
								message.setRegisterDate(sVal);
							} else if(tag.equals("viewPath"))
							{
								message.setViewPath(sVal);
							} else if(tag.equals("contents"))
							{
								message.setContents(sVal);
							}
						}
						break;
					// End tags commit finished objects: a boardInfo replaces any earlier one, and
					// each message is appended in document order.
					case XmlPullParser.END_TAG:
						tag = xpp.getName();
						if(tag.equals("boardInfo"))
						{
							if(boardInfo != null)
								this.setBoardInfo(boardInfo);
						} else if(tag.equals("message"))
						{
							if(message != null)
								this.addMessage(message);
						}
						// Clearing tag keeps trailing text from being written into the field that
						// just closed.
						tag = null;
						break;
					default:
						break;
				}
				eventType = xpp.next();
			}
		} catch(Exception e)
		{

		}
	}

	@Override
	public String getResult()
	{
		return result;
	}

	/**
	 * Always the empty string, because this format carries only the stat code.
	 */
	@Override
	public String getResult_msg()
	{
		return "";
	}

	/**
	 * Null for this XML shape, which has no nbbs data.
	 */
	@Override
	public NoticeItemV3.Nbbs_data getNbbsData()
	{
		return null;
	}

	@Override
	public NoticeItemV3.Nbbs_data.Data getData() {
		return null;
	}

	
}
