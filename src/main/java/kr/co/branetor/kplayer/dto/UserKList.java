/*
 * Exposes five raw lists (API, gender, birth, job and area) plus the IBaseData result fields.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface UserKList extends Serializable, IBaseData {

    public List getApiList();
    public List GenderItem();
    public List BirthItem();
    public List JobItem();
    public List AreaItem();
}
