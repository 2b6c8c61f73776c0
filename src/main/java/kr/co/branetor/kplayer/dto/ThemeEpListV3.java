/*
 * Holds one page of theme episodes from a list response: the result code and message, total and
 * returned counts, a more-pages flag and the EpisodeV3 items, all read through the EpisodeList
 * getters. Only setMore writes a field here, so paging code can switch the flag off after the data
 * arrives.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public class ThemeEpListV3 implements EpisodeList, Serializable {
    private static final long serialVersionUID = -6112114595833177467L;
    
    String result;
    String result_msg;
    int total_count;
    int result_count;
    boolean mores;
    
    List<EpisodeV3> theme_ep_items;
    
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
    public List<? extends Episode> getList() {
        return theme_ep_items;
    }

    @Override
    public void setMore(boolean more) {
        mores = more;
    }
}
