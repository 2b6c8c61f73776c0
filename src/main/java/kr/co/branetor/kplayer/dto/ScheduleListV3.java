/*
 * Holds one page of ScheduleItemV3 entries together with a result code and message.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class ScheduleListV3 extends AbsScheduleList {
	private static final long serialVersionUID = 2806229625393815287L;
	String	result;
	String	result_msg;
	int result_count;
	String total_count;
	private List<ScheduleItemV3> schedule_items;
	
	@Override
	public List<ScheduleItemV3> getList() {
		return schedule_items;
	}

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public int getTotalCount() {
		// Always 0; hasMore reads total_count on its own.
		return 0;
	}

	@Override
	public int getResultCount() {
		return 0;
	}

	@Override
	public boolean hasMore() {
		boolean isMore = false;
		try {
			// total_count is a string. If it is null or not numeric, the exception is swallowed
			// and false is returned.
			int totalCount = Integer.parseInt(total_count);
			if (schedule_items!=null ) {
				// For example, a total of "25" with 10 items gives true; a null item list gives
				// false.
				if (totalCount > schedule_items.size()) {
					isMore= true;
				}
			}
		} catch (Exception e) {
		}
		return isMore;
	}
	
	@Override
	public void setMore(boolean more) {
		
	}
	

}
