/*
 * Holds one program record read from JSON with Gson. Each field's @SerializedName gives its JSON
 * key, and @Expose marks it for inclusion when Gson is built to skip fields without that
 * annotation. Every value except the image list is kept as a String, including the date,
 * sort-number and yn fields, so any parsing or comparison is left to callers. The class has an
 * implicit no-argument constructor that Gson calls, so the field initializer runs before keys are
 * read. Getters and setters read and write the fields directly, with no checks or conversion.
 */
package kr.co.branetor.kplayer.hotclip.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProgramRow {
	/**
	 * JSON keys are snake_case and fields are camelCase. Renaming a Java field leaves the JSON
	 * mapping unchanged, but editing an annotation value changes which key is read and written.
	 */
	@SerializedName("cp_code")
	@Expose
	private String cpCode;
	@SerializedName("cp_name")
	@Expose
	private String cpName;
	@SerializedName("cp_media_code")
	@Expose
	private String cpMediaCode;
	@SerializedName("cp_media_name")
	@Expose
	private String cpMediaName;
	@SerializedName("cp_channel_code")
	@Expose
	private String cpChannelCode;
	@SerializedName("cp_channel_name")
	@Expose
	private String cpChannelName;
	@SerializedName("cp_master_program_code")
	@Expose
	private String cpMasterProgramCode;
	@SerializedName("cp_program_code")
	@Expose
	private String cpProgramCode;
	@SerializedName("program_genre_code")
	@Expose
	private String programGenreCode;
	@SerializedName("program_genre_name")
	@Expose
	private String programGenreName;
	@SerializedName("program_code")
	@Expose
	private String programCode;
	@SerializedName("program_title")
	@Expose
	private String programTitle;
	/**
	 * This and the date-time fields below are stored unparsed, in whatever text format the JSON
	 * carries.
	 */
	@SerializedName("program_start_date")
	@Expose
	private String programStartDate;
	@SerializedName("url_homepage")
	@Expose
	private String urlHomepage;
	@SerializedName("board_code")
	@Expose
	private String boardCode;
	/**
	 * Flags such as this one are kept as the raw string; nothing here checks that the value is y
	 * or n.
	 */
	@SerializedName("copyright_yn")
	@Expose
	private String copyrightYn;
	@SerializedName("meta_board_prefix")
	@Expose
	private String metaBoardPrefix;
	@SerializedName("recommend_yn")
	@Expose
	private String recommendYn;
	/**
	 * The sort number is held as text, so sorting by the String puts "10" before "9". Numeric
	 * order needs the value parsed first.
	 */
	@SerializedName("recommend_sort_num")
	@Expose
	private String recommendSortNum;
	@SerializedName("program_objective")
	@Expose
	private String programObjective;
	@SerializedName("onair_day")
	@Expose
	private String onairDay;
	/**
	 * Starts as an empty list, so a record whose JSON lacks this key gives an empty list rather
	 * than null. The setter can still make it null.
	 */
	@SerializedName("program_relation_image")
	@Expose
	private List<ProgramRelationImage> programRelationImage = new ArrayList<ProgramRelationImage>();
	@SerializedName("cc_code")
	@Expose
	private String ccCode;
	@SerializedName("program_id")
	@Expose
	private String programId;
	
	@SerializedName("relation_document_id")
	@Expose
	private String relationDocumentId;
	
	@SerializedName("registration_date_time")
	@Expose
	private String registrationDateTime;
	
	@SerializedName("update_date_time")
	@Expose
	private String updateDateTime;
	
	/**
	 * Each getter returns the stored value as is. A String field whose key was missing from the
	 * JSON stays null.
	 */
	public String getCpCode() {
		return cpCode;
	}

	/**
	 * Setters assign without checks. By Gson's default, a field set to null is left out when
	 * serialized unless Gson is built with serializeNulls.
	 */
	public void setCpCode(String cpCode) {
		this.cpCode = cpCode;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getCpMediaCode() {
		return cpMediaCode;
	}

	public void setCpMediaCode(String cpMediaCode) {
		this.cpMediaCode = cpMediaCode;
	}

	public String getCpMediaName() {
		return cpMediaName;
	}

	public void setCpMediaName(String cpMediaName) {
		this.cpMediaName = cpMediaName;
	}

	public String getCpChannelCode() {
		return cpChannelCode;
	}

	public void setCpChannelCode(String cpChannelCode) {
		this.cpChannelCode = cpChannelCode;
	}

	public String getCpChannelName() {
		return cpChannelName;
	}

	public void setCpChannelName(String cpChannelName) {
		this.cpChannelName = cpChannelName;
	}

	public String getCpMasterProgramCode() {
		return cpMasterProgramCode;
	}

	public void setCpMasterProgramCode(String cpMasterProgramCode) {
		this.cpMasterProgramCode = cpMasterProgramCode;
	}

	public String getCpProgramCode() {
		return cpProgramCode;
	}

	public void setCpProgramCode(String cpProgramCode) {
		this.cpProgramCode = cpProgramCode;
	}

	public String getProgramGenreCode() {
		return programGenreCode;
	}

	public void setProgramGenreCode(String programGenreCode) {
		this.programGenreCode = programGenreCode;
	}

	public String getProgramGenreName() {
		return programGenreName;
	}

	public void setProgramGenreName(String programGenreName) {
		this.programGenreName = programGenreName;
	}

	public String getProgramCode() {
		return programCode;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public String getProgramTitle() {
		return programTitle;
	}

	public void setProgramTitle(String programTitle) {
		this.programTitle = programTitle;
	}

	public String getProgramStartDate() {
		return programStartDate;
	}

	public void setProgramStartDate(String programStartDate) {
		this.programStartDate = programStartDate;
	}

	public String getUrlHomepage() {
		return urlHomepage;
	}

	public void setUrlHomepage(String urlHomepage) {
		this.urlHomepage = urlHomepage;
	}

	public String getBoardCode() {
		return boardCode;
	}

	public void setBoardCode(String boardCode) {
		this.boardCode = boardCode;
	}

	public String getCopyrightYn() {
		return copyrightYn;
	}

	public void setCopyrightYn(String copyrightYn) {
		this.copyrightYn = copyrightYn;
	}

	public String getMetaBoardPrefix() {
		return metaBoardPrefix;
	}

	public void setMetaBoardPrefix(String metaBoardPrefix) {
		this.metaBoardPrefix = metaBoardPrefix;
	}

	public String getRecommendYn() {
		return recommendYn;
	}

	public void setRecommendYn(String recommendYn) {
		this.recommendYn = recommendYn;
	}

	public String getRecommendSortNum() {
		return recommendSortNum;
	}

	public void setRecommendSortNum(String recommendSortNum) {
		this.recommendSortNum = recommendSortNum;
	}

	public String getProgramObjective() {
		return programObjective;
	}

	public void setProgramObjective(String programObjective) {
		this.programObjective = programObjective;
	}

	public String getOnairDay() {
		return onairDay;
	}

	public void setOnairDay(String onairDay) {
		this.onairDay = onairDay;
	}

	/**
	 * Returns the held list itself, so adding to or removing from it changes this row.
	 */
	public List<ProgramRelationImage> getProgramRelationImage() {
		return programRelationImage;
	}

	/**
	 * Keeps the given list by reference without copying it, so later changes to the caller's list
	 * show up here.
	 */
	public void setProgramRelationImage(List<ProgramRelationImage> programRelationImage) {
		this.programRelationImage = programRelationImage;
	}

	public String getCcCode() {
		return ccCode;
	}

	public void setCcCode(String ccCode) {
		this.ccCode = ccCode;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getRelationDocumentId() {
		return relationDocumentId;
	}

	public void setRelationDocumentId(String relationDocumentId) {
		this.relationDocumentId = relationDocumentId;
	}

	public String getRegistrationDateTime() {
		return registrationDateTime;
	}

	public void setRegistrationDateTime(String registrationDateTime) {
		this.registrationDateTime = registrationDateTime;
	}

	public String getUpdateDateTime() {
		return updateDateTime;
	}

	/**
	 * Like the other setters, this takes the text as given and enforces no date format.
	 */
	public void setUpdateDateTime(String updateDateTime) {
		this.updateDateTime = updateDateTime;
	}

}
