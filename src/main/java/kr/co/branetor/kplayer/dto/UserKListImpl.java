/*
 * Holds the lists behind UserKList: API entries with method, name, url and parameter names, code
 * and name pairs for gender, job and area, and year ranges for birth. The public fields go out as
 * raw Lists through the interface methods, so callers must cast the elements to the nested item
 * classes. Result and message are constant empty strings and are not read from the data.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public class UserKListImpl implements UserKList, Serializable {
    private static final long serialVersionUID = -3420311094513551560L;

    public List<ApiItem> api_list;
    public List<GenderItem> gender_items;
    public List<BirthItem> birth_items;
    public List<JobItem> job_items;
    public List<AreaItem> area_items;

    public static class ApiItem implements Serializable {
        public String method;
        public String name;
        public String url;
        public List<String> param;
    }

    public static class GenderItem implements Serializable {
        public String code;
        public String name;
    }

    public static class BirthItem implements Serializable {
        /**
         * Both years are kept as strings, so callers have to parse them before comparing or
         * computing ages.
         */
        public String start_year;
        public String end_year;
    }

    public static class JobItem implements Serializable {
        public String code;
        public String name;
    }
    
    public static class AreaItem implements Serializable {
        public String code;
        public String name;
    }

    @Override
    public List getApiList() {
        return api_list;
    }

    @Override
    public List GenderItem() {
        return gender_items;
    }

    @Override
    public List BirthItem() {
        return birth_items;
    }

    @Override
    public List JobItem() {
        return job_items;
    }
    
    @Override
    public List AreaItem() {
        return area_items;
    }
    
    @Override
    public String getResult() {
        return "";
    }

    @Override
    public String getResult_msg() {
        return "";
    }
}
