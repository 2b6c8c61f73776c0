/*
 * Declares a page of hot-clip lists with result, message and paging values; only the result code
 * and message can be set.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface HotClipAllList extends Serializable {
    String getResult_code();
    void setResult_code(String result);
    String getResult_msg();
    void setResult_msg(String msg);
    List<? extends HotClipList> getList();
    String getPage_index();
    String getPage_unit();
}
