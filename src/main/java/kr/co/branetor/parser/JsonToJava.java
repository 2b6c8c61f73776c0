/*
 * Generates the text of Java-like class skeletons from a Gson JSON tree, writing each line both to
 * standard output and to the given writer. write recurses over the tree: an object becomes a field
 * plus a nested class holding its members, an array becomes a List field typed after its first
 * element, and a boolean, number or string becomes a field.
 */
package kr.co.branetor.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

public class JsonToJava {
	public static void write(OutputStreamWriter osw, JsonElement je, String name, int tab) throws IOException{
		if(je.isJsonArray()){
			JsonArray ja = ((JsonArray)je);
			// The item type is the name plus "Item" with its first letter uppercased, so "tags"
			// gives List<TagsItem>. Only element 0 is described, and an empty array writes no item
			// declaration.
			writeField(osw, "List<" + firstCharUpper(name+"Item") + ">", name, tab);
			if(ja.size() > 0){
				JsonElement element = ja.get(0);
				write(osw, element, name+"Item", tab);
			}
			return;
		}
		
		if(je.isJsonNull()){
			writeField(osw, "Null", name, tab);
			return;
		}
		
		if(je.isJsonObject()){
			JsonObject jo = ((JsonObject)je);
			writeField(osw, firstCharUpper(name), name, tab);
			writeClass(osw, name, tab);
			for(Map.Entry<String, JsonElement> entry : jo.entrySet()){
				// Members are indented one tab deeper than the class header and its closing line.
				write(osw, entry.getValue(), entry.getKey(), tab+1);
			}
			writeEndOfClass(osw, name, tab);
			return;
		}
		
		if(je.isJsonPrimitive()){
			JsonPrimitive jp = ((JsonPrimitive)je);
			if(jp.isBoolean()){
				writeField(osw, "boolean", name, tab);
			}else if(jp.isNumber()){
				// Numbers are written as String fields, the same as strings.
				writeField(osw, "String", name, tab);
			}else if(jp.isString()){
				writeField(osw, "String", name, tab);
			}
			return;
		}
		return;
	}

	private static void writeEndOfClass(OutputStreamWriter osw, String name,
			int tab) throws IOException {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<tab;i++){
			sb.append("\t");
		}
		sb.append("} // End Of " + name + "\n\n");
		String s = sb.toString();
		System.out.print(s);
		osw.write(s);
	}

	private static void writeClass(OutputStreamWriter osw, String name, int tab) throws IOException{
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		for(int i=0;i<tab;i++){
			sb.append("\t");
		}
		sb.append("class " + firstCharUpper(name) + "{\n");
		String s = sb.toString();
		System.out.print(s);
		osw.write(s);
	}

	private static String firstCharUpper(String name) {
		// An empty name makes substring(0,1) throw StringIndexOutOfBoundsException.
		String first = name.substring(0,1);
		return first.toUpperCase() + name.substring(1);
	}

	private static void writeField(OutputStreamWriter osw, String string, String name, int tab) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<tab;i++){
			sb.append("\t");
		}
		sb.append(string + " " + name + ";\n");
		String s = sb.toString();
		System.out.print(s);
		osw.write(s);
	}

}
