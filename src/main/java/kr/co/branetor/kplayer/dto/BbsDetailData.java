package kr.co.branetor.kplayer.dto;

/**
 * A single-post response that reuses BbsData's State, BbsItem and Pagination; getResult needs
 * state to be non-null.
 */
public class BbsDetailData implements IBaseData {
	BbsData.State state;
	BbsData.BbsItem data;
	BbsData.Pagination pagination;

	@Override
	public String getResult() {
		return state.code;
	}

	@Override
	public String getResult_msg() {
		return "";
	}

	public BbsData.BbsItem getDetailData() {
		return data;
	}
}
