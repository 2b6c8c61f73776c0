/*
 * Response type whose payload is one UserKListImpl, next to the IBaseData result fields.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface UserKInfo extends Serializable, IBaseData {

    public UserKListImpl getUserKList();
}
