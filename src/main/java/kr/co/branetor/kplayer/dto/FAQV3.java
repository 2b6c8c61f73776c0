/*
 * Holds an FAQ response as a list of labelled groups, each with its items, and exposes them
 * through the FAQ, FAQList and FAQItem views. The getters hand back the stored lists directly, and
 * each item carries its own open flag as display state.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings({"unused"})
public class FAQV3 implements FAQ, Serializable {
    private static final long serialVersionUID = -7647089826527897218L;
    String result;
    List<FAQListV3> result_data;
    String result_msg;
    String server_datetime;

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String getResult_msg() {
        return result_msg;
    }

    @Override
    public List<? extends FAQList> getResultData() {
        return result_data;
    }

    public static class FAQListV3 implements FAQList, Serializable {
        private static final long serialVersionUID = 4093486940276292150L;
        String label;
        List<FAQItemV3> faq_items;

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public List<? extends FAQItem> getFAQItem() {
            return faq_items;
        }

        /**
         * Each item's isOpen starts false and changes only through toggle, which negates the value
         * read via isOpen(), so two toggles restore the original state.
         */
        public static class FAQItemV3 implements FAQItem, Serializable {
            String f;
            String q;

            boolean isOpen;

            @Override
            public String getF() {
                return f;
            }

            @Override
            public String getQ() {
                return q;
            }

            @Override
            public boolean isOpen() {
                return isOpen;
            }

            @Override
            public void toggle() {
                isOpen = !isOpen();
            }
        }
    }
}
