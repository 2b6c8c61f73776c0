package kr.co.branetor.kplayer.dto;

import java.util.List;

/**
 * Category list filled by field name from a response. It serves playcategory_items and reports
 * result_count and the more flag.
 */
public class CategoryListV3  implements CategoryList {

	String result;
	String result_msg;
	
	int result_count;
	
	boolean mores = false;
	
	List<CategoryV3> playcategory_items;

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
		// Always returns 0, whatever the data.
		return 0;
	}

	@Override
	public int getResultCount() {
		return result_count;
	}

	@Override
	public boolean hasMore() {
		return mores;
	}

	@Override
	public void setMore(boolean b) {
		mores = b;
	}

	@Override
	public List<? extends Category> getList() {
		return playcategory_items;
	}

	@Override
	public String getLastId() {
		String s = "";
		try {
			// Returns the last item's id. A null or empty list throws inside the try, and "" is
			// returned.
			s = (playcategory_items).get(playcategory_items.size() - 1).getId();
		} catch (Exception e) {
		}
		return s;
	}

}
