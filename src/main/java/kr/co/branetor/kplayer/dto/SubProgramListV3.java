/*
 * Holds a page of subscribed programs together with a result, message, result count and more flag.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class SubProgramListV3 implements ProgramList {

	private static final long serialVersionUID = -1902283747441892664L;
	String										result;
	boolean										mores;
	String										result_msg;
	int											result_count;
	List<SubProgramV3>							subscribe_program_items;

	public String getResult() {
		return this.result;
	}

	public String getResult_msg() {
		return this.result_msg;
	}

	@Override
	public int getTotalCount() {
		// Always 0; no total is stored.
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
	public void setMore(boolean more) {
		// Replaces the flag that hasMore returns.
		this.mores = more;

	}

	public List<? extends Program> getList() {
		return this.subscribe_program_items;
	}



}
