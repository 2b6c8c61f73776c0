package kr.co.branetor.kplayer.dto;

/**
 * A category list that also returns the id of its last item.
 */
public interface CategoryList extends IBaseList<Category> {

    String getLastId();

}
