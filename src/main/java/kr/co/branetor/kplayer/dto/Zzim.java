/*
 * A serializable IBaseList of ZzimItem entries, with no members of its own.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface Zzim extends IBaseList<ZzimItem>, Serializable {
 
}
