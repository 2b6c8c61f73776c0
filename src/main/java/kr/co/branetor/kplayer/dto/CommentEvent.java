/*
 * Serializable comment event type that exposes only its text content.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface CommentEvent extends Serializable {
    String getContent();

}
