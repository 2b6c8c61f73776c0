/*
 * Read-only view of an FAQ response: grouped question lists plus base result fields.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

@SuppressWarnings({"unused"})
public interface FAQ extends IBaseData  {
    List<? extends FAQList> getResultData();
}
