/*
 * One labelled group of FAQ entries.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

@SuppressWarnings({"unused"})
public interface FAQList {
    String getLabel();
    List<? extends FAQItem> getFAQItem();
}
