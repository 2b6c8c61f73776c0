package kr.co.branetor.kplayer.hotclip.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the hot clip program_list call: result code and one page of programmes.
 */
public class HotClipProgramResponse {
	@SerializedName("result_code")
	@Expose
	private String resultCode;
	@SerializedName("rows")
	@Expose
	private List<ProgramRow> programRows;

	public String getResultCode() {
		return resultCode;
	}

	public List<ProgramRow> getProgramRows() {
		return programRows;
	}
}
