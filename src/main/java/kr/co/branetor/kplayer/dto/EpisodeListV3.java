/*
 * Holds one page of episode results: result code and message, total and returned counts, a
 * more-available flag and the episode items. Getters return the stored fields unchanged.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public class EpisodeListV3  implements EpisodeList,Serializable {
	private static final long serialVersionUID = -6112114595833177467L;

	String result;
	String result_msg;
	int total_count;
	int result_count;
	boolean mores;
	List<EpisodeV3> episode_items;
	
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
		return total_count;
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
	public List<? extends Episode> getList() {
		return episode_items;
	}

	/**
	 * The only setter; it lets callers overwrite the more-available flag that hasMore reports.
	 */
	@Override
	public void setMore(boolean hasMore) {
		this.mores = hasMore;
		
	}


}
