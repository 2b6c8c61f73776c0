/*
 * Serializable list response that exposes the launcher entries as LauncherItemImpl objects, along
 * with IBaseData's result fields.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface LauncherItemList extends Serializable, IBaseData
{
	List<? extends LauncherItemImpl> getLauncherItem();
}
