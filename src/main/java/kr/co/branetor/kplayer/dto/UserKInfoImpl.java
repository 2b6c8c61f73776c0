/*
 * Wraps one UserKListImpl kept in the UserK field; the result and message getters return fixed
 * empty strings instead of reading any field.
 */
package kr.co.branetor.kplayer.dto;

public class UserKInfoImpl implements UserKInfo {
    private static final long serialVersionUID = -39933738804918758L;
    
    private UserKListImpl UserK;
    
    @Override
    public String getResult() {
        return "";
    }
    @Override
    public String getResult_msg() {
        return "";
    }
    @Override
    public UserKListImpl getUserKList() {
        return UserK;
    }

}
