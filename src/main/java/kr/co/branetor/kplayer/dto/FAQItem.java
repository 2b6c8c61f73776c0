/*
 * Single FAQ entry with two text getters and an open flag flipped by toggle.
 */
package kr.co.branetor.kplayer.dto;

@SuppressWarnings({"unused"})
public interface FAQItem {
    String getF();
    String getQ();
    boolean isOpen();
    void toggle();
}
