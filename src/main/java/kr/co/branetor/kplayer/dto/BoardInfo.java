package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

/**
 * Board and category of a post. The ids are ints and the names are strings.
 */
public interface BoardInfo extends Serializable {

	int getBoardId();   //게시판 아이디

	int getCategoryId();//게시글이 포함되어 있는 카테고리 아이디

	String getBoardName();//게시판 이름

	String getCategoryName();//카테고리 이름

	String getBoardTitle();  //게시판 타이틀

}
