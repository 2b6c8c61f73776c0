/*
 * Declares a favorite-channel list built on IBaseList, and the entry type each channel appears as,
 * which carries identity, display, sharing, ordering and timestamp values.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

@SuppressWarnings({"unused"})
public interface FavoriteChannelList extends IBaseList<FavoriteChannelList.FavoriteChannelInfo>, Serializable {

    interface FavoriteChannelInfo extends IBaseItem, Serializable {

        String getId();
        String getChannelName();
        String getChannelImage();
        boolean isShare();
        int getOrderNo();

        String getCreated();
        String getChanged();
    }
}
