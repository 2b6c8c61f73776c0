/*
 * Holds one page of genre episodes as an EpisodeList. The counts come straight from stored fields,
 * and the entries are kept as EpisodeV3 objects.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public class GenreEpisodeListV3 implements EpisodeList, Serializable {
    private static final long serialVersionUID = -6112114595833177467L;
    String result;
    String result_msg;
    int total_count;
    int result_count;
    List<EpisodeV3> genre_ep_items;
    boolean mores;

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getResult_msg() {
        return result_msg;
    }

    @Override
    public int getTotalCount() {
        return total_count;
    }

    @Override
    public int getResultCount() {
        return result_count;
    }

    /**
     * mores is the only state that changes after loading: setMore overwrites it, and hasMore
     * returns whatever was stored last.
     */
    @Override
    public boolean hasMore() {
        return mores;
    }

    @Override
    public void setMore(boolean isMore) {
        mores=isMore;
    }

    @Override
    public List<? extends Episode> getList() {
        return genre_ep_items;
    }
}
