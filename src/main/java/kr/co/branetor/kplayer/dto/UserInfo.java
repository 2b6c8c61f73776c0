package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

/**
 * Signed-in user identity. Through IBaseData it also carries the server result code and message.
 */
public interface UserInfo extends IBaseData,Serializable {
    
    /**
     *  사용자 고유번호
     * @return
     */
    public String getUserSeq();
    
    /**
     *  사용자 이름
     * @return
     */
    public String getUserName();
    
    /**
     *  기기 고유번호
     * @return
     */
    public String getDeviceID();
    
    /**
     * 세션 아이디
     * @return
     */
    public String getSessionId();
    
    /**
     * sso 아이디
     * @return
     */
    public String getSsoId();
}
