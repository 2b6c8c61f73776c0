/*
 * Serializable comment event holding one line of text, supplied at construction and returned
 * unchanged by getContent.
 */
package kr.co.branetor.kplayer.dto;

public class CommentEventV3 implements CommentEvent {
    private static final long serialVersionUID = 7745938852904839950L;

    String oneLineEvent;

    public CommentEventV3(String oneLineEvent) {
        this.oneLineEvent = oneLineEvent;
    }

    @Override
    public String getContent() {
        return oneLineEvent;
    }
}
