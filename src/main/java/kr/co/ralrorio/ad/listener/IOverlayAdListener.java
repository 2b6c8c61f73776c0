/*
 * Reports an overlay ad's start with its bitmap, when closing becomes available, and its
 * destruction.
 */
package kr.co.ralrorio.ad.listener;

import android.graphics.Bitmap;

import kr.co.ralrorio.ad.model.adformat.OverlayAdFormat;

public interface IOverlayAdListener {

    public void onStart(OverlayAdFormat format, Bitmap bitmap);
    public void onCloseAvailable(OverlayAdFormat format);
    public void onDestroy(OverlayAdFormat format);

}
