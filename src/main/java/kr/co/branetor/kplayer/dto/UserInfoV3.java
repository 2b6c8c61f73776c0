/*
 * Carries user details together with the result code and message of the response; getUserName
 * reads user_nm, and the other getters read the field of matching name. No code here writes any
 * field, so the values are set from outside, for example by reflection.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class UserInfoV3 implements UserInfo, Serializable {
    private static final long serialVersionUID = -3420319098513411560L;
    
    String result;
    String result_msg;
    String user_seq;
    String user_nm;
    String device_id;
    String session_id;
    String sso_id;
    
    @Override
    public String getUserSeq() {
        return user_seq;
    }
    @Override
    public String getUserName() {
        return user_nm;
    }
    @Override
    public String getDeviceID() {
        return device_id;
    }
    @Override
    public String getSessionId() {
        return session_id;
    }
    @Override
    public String getSsoId() {
        return sso_id;
    }
    @Override
    public String getResult() {
        return result;
    }
    @Override
    public String getResult_msg() {
        return result_msg;
    }

}
