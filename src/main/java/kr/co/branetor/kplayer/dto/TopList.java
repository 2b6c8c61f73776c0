/*
 * Holds one page of popular episodes with the result code, message, counts and more-pages flag,
 * exposed through EpisodeList. getList returns the popular_ep_items list itself, and setMore is
 * the only writer here, so paging code can switch the flag off.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class TopList implements EpisodeList {
    
    boolean mores;
    String result;
    String result_msg;
    int total_count;
    int result_count;
    
    List<EpisodeV3> popular_ep_items;
    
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

    @Override
    public boolean hasMore() {
        return mores;
    }

    @Override
    public void setMore(boolean more) {
        mores = more;
    }

    @Override
    public List<? extends Episode> getList() {
        return popular_ep_items;
    }
}
