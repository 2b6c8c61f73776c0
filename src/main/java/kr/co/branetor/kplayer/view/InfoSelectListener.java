/*
 * Callback that receives the caller's chosen id and the picked string.
 */
package kr.co.branetor.kplayer.view;

public interface InfoSelectListener {
    void setInfoSelected(int id, String name);
}
