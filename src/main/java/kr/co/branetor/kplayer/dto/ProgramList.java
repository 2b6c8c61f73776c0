/*
 * A serializable list of Program entries, built on IBaseList.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface ProgramList extends IBaseList<Program> , Serializable {

}
