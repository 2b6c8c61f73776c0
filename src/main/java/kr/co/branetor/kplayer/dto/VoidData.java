/*
 * Response with no payload, only the result code and message read from its two fields.
 */
package kr.co.branetor.kplayer.dto;

public class VoidData implements IBaseData {

    String result;
    String result_msg;

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getResult_msg() {
        return result_msg;
    }

}
