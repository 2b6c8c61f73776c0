/*
 * Turns an HTTP response stream into an HttpResultDTO that holds a typed data object. parse
 * chooses XML when the target class directly implements XMLData and JSON otherwise, then closes
 * the stream; XML data fills itself through its own parse method, and JSON is mapped by Gson. For
 * JSON list responses whose API entry has a cap, parseJSON keeps a running item count per call
 * site and page chain in results, and clears the more-pages flag once the cap is reached. The
 * private helpers walk org.json and Gson trees to strip empty or null values and values that do
 * not fit the target field, logging each mismatch.
 */
package kr.co.branetor.kplayer.dto.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IBaseData;
import kr.co.branetor.kplayer.dto.IBaseItem;
import kr.co.branetor.kplayer.dto.IBaseList;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.XMLData;
import kr.co.branetor.kplayer.net.BaseHttpParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DataParser {

    static final int TYPE_XML = 1;
    static final int TYPE_JSON = 2;
    static final boolean JSON_SYNTAX_ERROR_LOG = false;

    Gson gson;
    /**
     * Running item totals per page chain, keyed by caller class, caller method and the id of the
     * last item of the newest page; the map belongs to one DataParser, so only calls on the same
     * parser share totals.
     */
    Map<String, CountAdder> results;

    public DataParser() {
        this.gson = new Gson();
        results = new HashMap<String, CountAdder>();
    }

    public <T extends IBaseData> HttpResultDTO<T> parse(InputStream inputStream, BaseHttpParser parser, Type type) {
       // With no API entry and no last id, parseJSON skips the page-count cap.
       return parse(inputStream, parser, type, null, null);
    }

    public <T extends IBaseData> HttpResultDTO<T> parse(InputStream inputStream, BaseHttpParser parser, Type type, IClientInitInfo.ApiUrl api, String  lastId) {
        // The stream is closed here, also when parsing throws, so no caller leaves the response
        // open.
        try {
            // The cast requires type to be a Class; a parameterized Type throws ClassCastException
            // here before any parsing starts.
            int parseType = getType((Class<?>) type);

            if (parseType == TYPE_XML) {
                return parseXML(inputStream, parser, (Class<T>)type );
            } else if (parseType == TYPE_JSON) {
                return parseJSON(inputStream, parser, type, api, lastId);
            }
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                BaseLog.e(e);
            }
        }
    }

    <T extends IBaseData> HttpResultDTO<T> parseXML(InputStream inputStream, BaseHttpParser parser, Class<T> type) {
        HttpResultDTO<T> resultDTO = null;
        try {
            // Takes the first public constructor and calls it with no arguments; a class with no
            // public constructor, or whose first one needs arguments, throws here or on the next
            // statement and ends in the generic catch.
            Constructor<T> c = (Constructor<T>)type.getConstructors()[0];
            T data = c.newInstance((Object[]) null);
            // The new object fills itself from the pull parser; a class that is not XMLData throws
            // ClassCastException at the cast in the next statement, which becomes the parse
            // failure result.
            XmlPullParser xpp = parser.getXmlPullParser(inputStream);
            ((XMLData)data).parse(xpp);
            // HttpResultDTO.parseResult turns the data's result string into the result code, and
            // the message and data are passed on unchanged.
            resultDTO = new HttpResultDTO<T>(HttpResultDTO.parseResult(data.getResult()),
                    data.getResult_msg(), data);
        } catch (SecurityException e) {
         // Access and instantiation problems are both rethrown to the caller as SecurityException
         // instead of being returned as a failed result.
         throw new SecurityException("Constructor is not accessible from the location where the reference is made.", e);
        } catch (InstantiationException e) {
            throw new SecurityException("Constructor is not accessible from the location where the reference is made.", e);
         }catch (Exception e) {
            // Any other exception, parser errors included, is logged and returned as code 1 with
            // an XML failure message rather than thrown.
            BaseLog.e(e);
            resultDTO = new HttpResultDTO<T>(1,
                    "Fail To Parse XML");
        }
        return resultDTO;
    }

    <T extends IBaseData> HttpResultDTO<T> parseJSON(InputStream inputStream, BaseHttpParser parser,
            Type type, IClientInitInfo.ApiUrl api, String  lastId) {

        HttpResultDTO<T> resultDTO = null;
        // caller of parse() that requested this data, used to track paging per request site
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
        // Frame 4 above is counted through getStackTrace, parseJSON and the parse overloads, so
        // adding or removing a call level between the requester and this point changes which
        // caller names the paging key. A null element from the parser is reported as a failed
        // parse below.
        JsonElement jsonElement = parser.getJsonElementForGson(inputStream);
        try {
            if (jsonElement == null) {
                resultDTO = new HttpResultDTO<T>(1,
                        "Fail To Parse JSON.");
            } else {
                // Gson maps the tree onto type by field name; a tree that does not fit throws
                // JsonSyntaxException, which is caught at the end.
                T data = (T) gson.fromJson(jsonElement, type);
                if (data != null) {
                    // The cap applies only when the API entry gives a positive maximum; with a
                    // null api or a zero cap, the page is passed on untouched.
                    if (api != null && api.getMaxCount() > 0) {
                        
                        // Key under which the previous page of this chain stored its counter: the
                        // same caller plus the lastId passed in; a null lastId is appended as the
                        // text null.
                        String lastKey =  ste.getClassName() + ste.getMethodName() + lastId;
                        CountAdder counter = results.get(lastKey);
                        if (data instanceof IBaseList<?>) {
                            List<IBaseItem> list = ((IBaseList) data).getList();
                            if (list != null && list.size() > 0) {
                                IBaseItem item = list.get(list.size()-1);
                                // A page whose last item has no id is neither counted nor stored,
                                // so the chain's total stays where it was.
                                if (item.getId() != null) {
                                    String key =  ste.getClassName() + ste.getMethodName() + item.getId();
                                    if (counter == null) {
                                        counter = new CountAdder();
                                    }
                                    // Worked example with a cap of 50 and pages of 20: the first
                                    // page stores 20 under the id of its last item, and the caller
                                    // passes that id as lastId next time. The second page finds
                                    // the counter and stores 40, and the third reaches 60, which
                                    // is at least 50, so setMore(false) ends paging.
                                    counter.add(list.size());
                                    // The counter moves from the old key to the new last id, so
                                    // each chain holds one entry; a chain whose next page is never
                                    // requested stays in the map.
                                    results.remove(lastKey);
                                    results.put(key, counter);
                                    // Once the running total reaches the cap, setMore(false)
                                    // overrides the more-pages flag sent by the server.
                                    if (counter.count >= api.getMaxCount()) {
                                        ((IBaseList) data).setMore(false);
                                    }
                                    
                                }
                            }   
                        }
                    }
                    resultDTO = new HttpResultDTO<T>(HttpResultDTO.parseResult(data.getResult()),
                            data.getResult_msg(), data);
                } else {
                    resultDTO = new HttpResultDTO<T>(1,
                            "Fail To Parse JSON.");
                }
            }

        } catch (JsonSyntaxException ex) {
            // Only Gson syntax errors are caught here; anything thrown by getJsonElementForGson is
            // not caught, because that call comes before the try.
            BaseLog.e(ex);
            resultDTO = new HttpResultDTO<T>(1,
                    "Fail To Parse JSON.");
        } 
        return resultDTO;

    }

    /**
     * Walks the fields declared on type itself, not inherited ones. For each key present in the
     * Gson tree jo, it checks that the value fits the field type, and on a mismatch it logs the
     * value and removes the key from the org.json object json. Lists recurse per element using the
     * list's type argument, and object fields recurse into the nested object. Both trees must
     * describe the same document, because array elements are paired by index. Returns the edited
     * json as text.
     */
    private String deleteInvalidateData(JSONObject json, JsonObject jo, Type type) throws JSONException {
        Class clazz = (Class) type;
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            String name = f.getName();
            if (jo.has(name)) {
                if (f.getType().equals(String.class)) {
                    JsonElement je = jo.get(name);
                    if (!checkString(je)) {
                        printElementHasError(jo, je, f.getType(), f);
                        json.remove(name);
                    }
                } else if (f.getType().equals(int.class)) {
                    JsonElement je = jo.get(name);
                    if (!checkInt(je)) {

                        printElementHasError(jo, je, f.getType(), f);
                        json.remove(name);
                    }

                } else if (f.getType().equals(long.class)) {
                    JsonElement je = jo.get(name);
                    if (!checkLong(je)) {

                        printElementHasError(jo, je, f.getType(), f);
                        json.remove(name);
                    }

                } else if (f.getType().equals(boolean.class)) {
                    JsonElement je = jo.get(name);
                    if (!checkBoolean(je)) {
                        printElementHasError(jo, je, f.getType(), f);
                        json.remove(name);
                    }

                } else if (Collection.class.isAssignableFrom(f.getType())) {
                    JsonElement je = jo.get(name);
                    if (checkJsonArrayCheck(je)) {
                        // The field has to be declared with a type argument, and its array
                        // elements have to be objects; a raw collection or an array of strings
                        // fails the casts below.
                        ParameterizedType stringListType = (ParameterizedType) f.getGenericType();
                        Class<?> stringListClass = (Class<?>) stringListType.getActualTypeArguments()[0];
                        JsonArray ja = (JsonArray) je;
                        Iterator<JsonElement> i = ja.iterator();
                        int index = 0;
                        while (i.hasNext()) {
                            JsonObject item = (JsonObject) i.next();
                            // Takes the org.json element at the same position as the Gson element,
                            // which keeps the two walks in step.
                            JSONObject jsonSub = (JSONObject) json.getJSONArray(name).get(index);
                            deleteInvalidateData(jsonSub, item, stringListClass);

                            index++;
                        }
                    }

                } else {
                    // Remaining field types are treated as nested objects: the value is removed
                    // unless it is a JSON object, and a JSON object is checked field by field.
                    Type subC = f.getGenericType();
                    JsonElement je = jo.get(name);
                    if (!checkObject(je)) {

                        printElementHasError(jo, je, f.getGenericType(), f);
                        json.remove(name);
                    } else {
                        deleteInvalidateData(json.getJSONObject(name), (JsonObject) je, subC);
                    }
                }
            }
        }
        return json.toString();
    }

    /**
     * Same walk as deleteInvalidateData, but it only reports each mismatch through
     * printElementHasError and leaves both trees unchanged.
     */
    private void checkDataValidation(JsonObject jo, Type type) throws JSONException {
        Class clazz = (Class) type;
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            String name = f.getName();
            if (jo.has(name)) {
                if (f.getType().equals(String.class)) {
                    JsonElement je = jo.get(name);
                    if (!checkString(je)) {
                        printElementHasError(jo, je, f.getType(), f);
                    }
                } else if (f.getType().equals(int.class)) {
                    JsonElement je = jo.get(name);
                    if (!checkInt(je)) {

                        printElementHasError(jo, je, f.getType(), f);
                    }

                } else if (f.getType().equals(boolean.class)) {
                    JsonElement je = jo.get(name);
                    if (!checkBoolean(je)) {
                        printElementHasError(jo, je, f.getType(), f);
                    }

                } else if (Collection.class.isAssignableFrom(f.getType())) {
                    JsonElement je = jo.get(name);
                    if (checkJsonArrayCheck(je)) {
                        ParameterizedType stringListType = (ParameterizedType) f.getGenericType();
                        Class<?> stringListClass = (Class<?>) stringListType.getActualTypeArguments()[0];
                        JsonArray ja = (JsonArray) je;
                        Iterator<JsonElement> i = ja.iterator();
                        while (i.hasNext()) {
                            JsonObject item = (JsonObject) i.next();
                            checkDataValidation(item, stringListClass);
                        }
                    }

                } else {
                    Type subC = f.getGenericType();
                    JsonElement je = jo.get(name);
                    if (!checkObject(je)) {

                        printElementHasError(jo, je, f.getGenericType(), f);
                    } else {
                        checkDataValidation((JsonObject) je, subC);
                    }
                }
            }
        }
    }

    /**
     * Accepts a primitive that getAsLong can read, such as 12 or "12"; "abc" throws inside and
     * gives false, and so do JSON null, objects, arrays and a null element.
     */
    private boolean checkLong(JsonElement je) {
        boolean result = false;
        try {
            if (je.isJsonPrimitive()) {
                JsonPrimitive jp = (JsonPrimitive) je;
                jp.getAsLong();
                return true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    private boolean checkBoolean(JsonElement je) {
        boolean result = false;

        try {
            if (je.isJsonPrimitive()) {
                JsonPrimitive jp = (JsonPrimitive) je;
                jp.getAsBoolean();
                return true;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    private boolean checkObject(JsonElement je) {
        boolean result = false;

        try {
            return je.isJsonObject();
        } catch (Exception ex) {
        }
        return result;
    }

    private boolean checkJsonArrayCheck(JsonElement je) {
        boolean result = false;

        try {
            result = je.isJsonArray();
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Same test as checkLong using getAsInt: a numeric string such as "12" passes, and "abc"
     * fails.
     */
    private boolean checkInt(JsonElement je) {
        boolean result = false;
        try {
            if (je.isJsonPrimitive()) {
                JsonPrimitive jp = (JsonPrimitive) je;
                jp.getAsInt();
                result = true;
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Logs one mismatch and writes a report file under /invalideType/, named after the type, that
     * contains the offending element, the field name and the whole enclosing object printed with
     * an indent of 3. Rebuilding jo as an org.json object can throw JSONException, which passes to
     * the caller.
     */
    private void printElementHasError(JsonObject jo, JsonElement je, Type t, Field f) throws JSONException {
        JSONObject json = new JSONObject(jo.toString());

        String message = "Not matching \n" + "t = " + t.toString() + "\n, jsonElement = " + je + "\n, f = "
                + f.getName();

        String fileMessage = "\n===================== Json Error ======================\n\n" + message
                + "\n--------------------- Json Origin ---------------------\n\n" + json.toString(3)
                + "\n\n-------------------------------------------------------\n";
        BaseLog.writeFiles(fileMessage, "/invalideType/", t.toString() + ".txt");
        BaseLog.e(message);
    }

    /**
     * Any primitive passes, numbers and booleans included, because getAsString reads them all;
     * only null, objects and arrays fail.
     */
    private boolean checkString(JsonElement je) {
        boolean result = false;
        try {
            if (je.isJsonPrimitive()) {
                JsonPrimitive jp = (JsonPrimitive) je;
                jp.getAsString();
                result = true;
            }
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * If the text parses as an org.json object, empty and null values are stripped, mismatching
     * values are removed, and the result is returned as text. Text that is not a JSON object comes
     * back unchanged, and a JSONException during removal falls back to the text with only the
     * empty and null values stripped.
     */
    private String correctJson(String string, BaseHttpParser parser, Type type) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(string);
        } catch (JSONException e) {
        }
        if (jo != null) {

            try {
                correctJson(jo);
                JsonObject json = (JsonObject) parser.getJsonElementForGson(string);
                // 잘못된 데이터 제거
                string = deleteInvalidateData(jo, json, type);
            } catch (JSONException e) {
                string = jo.toString();
            }
        }

        return string;
    }

    /**
     * Removes keys whose value is an empty string or JSON null, and recurses into nested objects
     * and arrays. The loop reads from names(), a separate array of keys, so removing keys from
     * json does not disturb the iteration.
     */
    private void correctJson(JSONObject json) {
        JSONArray names = json.names();
        if (names != null) {
            for (int i = 0; i < names.length(); ++i) {
                String key = (String) names.opt(i);
                Object tmp = json.opt(key);
                if (tmp != null) {
                    if (tmp instanceof String) {
                        if (tmp.equals("")) {
                            json.remove(key);
                        }
                    } else if (tmp instanceof JSONArray) {
                        JSONArray ja = (JSONArray) tmp;
                        correctJsonArray(ja);
                    } else if (tmp instanceof JSONObject) {
                        correctJson((JSONObject) tmp);
                    } else if (tmp.equals(JSONObject.NULL)) {
                        json.remove(key);
                    }
                }
            }
        }
    }

    /**
     * Edits the array in place: empty strings become null at their position instead of being
     * removed, so the other elements keep their indexes; nested arrays and objects are cleaned
     * recursively.
     */
    private void correctJsonArray(JSONArray ja) {
        int size = ja.length();
        for (int i = 0; i < size; ++i) {
            Object obj = ja.opt(i);
            if (obj instanceof String) {
                if (obj.equals("")) {
                    try {
                        ja.put(i, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (obj instanceof JSONArray) {
                JSONArray oa = (JSONArray) obj;
                int length = oa.length();
                for (int ii = 0; ii < length; ++ii) {
                    correctJsonArray(oa);
                }
            } else if (obj instanceof JSONObject) {
                correctJson((JSONObject) obj);
            }
        }
    }

    /**
     * Only the interfaces the class declares itself are checked; a class that gets XMLData through
     * a superclass falls through to JSON. Example: VoidData declares only IBaseData, so it gets
     * TYPE_JSON.
     */
    int getType(Class<?> type) {
        int typeCode = TYPE_JSON;
        Type[] interfaces = type.getInterfaces();
        if (interfaces != null) {
            for (Type t : interfaces) {
                if (t == XMLData.class) {
                    typeCode = TYPE_XML;
                    break;
                }
            }
        }
        return typeCode;
    }

    /**
     * Running total for parseJSON: it starts at 0 and grows by each page's item count, and the
     * constructor is the only caller of reset.
     */
    class CountAdder {
        int count;

        public CountAdder() {
            reset();
        }

        void add(int value) {
            count += value;
        }

        void reset() {
            count = 0;
        }
    }
}
