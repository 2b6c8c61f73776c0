package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

/**
 * One saved scene. Because it is also PlayerData, it can be played. Position and duration stay
 * strings.
 */
public interface ZzimItem extends Serializable, PlayerData {

    /**
     * 검색 키워드
     * @return
     */
    public String getKeyword();
    /**
     * 장면 이미지
     * @return
     */
    public String getImageUrl();
    /**
     * 프로그램명
     * @return
     */
    public String getProgramTitle();
    /**
     * 장면명
     * @return
     */
    public String getSceneTitle();
    
    /**
     * 파일 주소
     * @return
     */
    public String getFileUrl();
    /**
     * 재생 시작 위치
     * @return
     */
    public String getMediaPos();
    /**
     * 재생 시간
     * @return
     */
    public String getDuration();
    
}
