/*
 * Paged list of identified items, with total and returned counts and a more flag the caller can
 * set.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public interface IBaseList<T extends IBaseItem> extends IBaseData {
	public int getTotalCount();
	public int getResultCount();
	public List<? extends T> getList();
	public boolean hasMore();
	public void setMore(boolean more);
}
