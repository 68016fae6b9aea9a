/*
 * Exercises org.json round trips for Employee2 beans: beans or JSONObjects are put into a
 * JSONArray, printed, parsed back from the text and printed again. main runs only simple4, which
 * also rebuilds a bean from each parsed object with getBeanFromJSON.
 */
package test.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestJSon {

	public static void main(String[] args) throws Exception {
		simple4();
	}
	
	private static void simple4() throws JSONException {
		JSONArray array1 = new JSONArray();
		// JSONObject of a bean reads the bean's getters, so the keys are the property names.
		JSONObject p = new JSONObject(new Employee2(11, " Tolan", 100));
		array1.put(p);
		p = new JSONObject(new Employee2(12, "Selan", 100));
		array1.put(p);
		p = new JSONObject(new Employee2(13, "Welan", 100));
		array1.put(p);
		p = new JSONObject(new Employee2(14, " Telan", 100));
		array1.put(p);
		p = new JSONObject(new Employee2(15, "Melan", 100));
		array1.put(p);

		String tmp = array1.toString();
		System.out.println("1:"+tmp);
		// Parsing the printed text yields fresh JSONObjects, not Employee2 instances.
		JSONArray array2 = new JSONArray(tmp);
		System.out.println("2:" + array2.toString());
		
		for (int i=0;i<array2.length();i++) {
			System.out.println(getBeanFromJSON((JSONObject) array2.get(i), Employee2.class));
		}
		
	}
	
	private static void simple3() throws JSONException {
		List list = new ArrayList();
		JSONObject p = new JSONObject(new Employee2(11, " Tolan", 100));
		list.add(p);
		p = new JSONObject(new Employee2(12, "Selan", 100));
		list.add(p);
		p = new JSONObject(new Employee2(13, "Welan", 100));
		list.add(p);
		p = new JSONObject(new Employee2(14, " Telan", 100));
		list.add(p);
		p = new JSONObject(new Employee2(15, "Melan", 100));
		list.add(p);

		// Unlike simple4, the array is built from a whole list in one call.
		JSONArray array1 = new JSONArray(list);
		String tmp = array1.toString();
		System.out.println("1:"+tmp);
		JSONArray array2 = new JSONArray(tmp);
		System.out.println("2:" + array2.toString());

		for (int i=0;i<array2.length();i++) {
			System.out.println(getBeanFromJSON((JSONObject) array2.get(i), Employee2.class));
		}
		
	}

	private static void simple2() throws JSONException {
		List list = new ArrayList();
		Employee2 p = new Employee2(11, "Tolan", 100);
		list.add(p);
		p = new Employee2(12, "Selan", 100);
		list.add(p);
		p = new Employee2(13, "Welan", 100);
		list.add(p);
		p = new Employee2(14, "Telan", 100);
		list.add(p);
		p = new Employee2(15, "Melan", 100);
		list.add(p);

		JSONArray array1 = new JSONArray(list);
		for (int i=0;i<array1.length();i++) {
			System.out.println(((Employee2)array1.get(i)).getName());
		}
		String tmp = array1.toString();
		System.out.println("1:"+tmp);
		JSONArray array2 = new JSONArray(tmp);
		System.out.println("2:" + array2.toString());
		System.out.println("length" +array2.length());
		for (int i=0;i<array2.length();i++) {
			System.out.println(((Employee2)array2.get(i)).getName());
		}
		
	}

	private static void simple1() throws JSONException {
		Employee2 p = new Employee2(11, "Tolan", 100);
		JSONObject obj = new JSONObject(p,false);
		// toString(1) pretty-prints with one space of indent per nesting level.
		System.out.println(obj.toString(1)); 	
	}

	/**
	 * Creates the object with its no-argument constructor, then sets each declared field from the
	 * JSON key of the same name, so field names must match the JSON keys. Any failure is printed,
	 * and the object filled so far, or null if construction failed, is returned.
	 */
	private static Object getBeanFromJSON(JSONObject jsonObject, Class objectClass) {
		Object extractedObject = null;
		Field[] fields = objectClass.getDeclaredFields();

		//Save the value to appropriate fields
		try {
			extractedObject = objectClass.newInstance();
			Object value = null;
			for (Field field:fields) {
				// get throws JSONException for a missing key, which stops filling the remaining
				// fields.
				value = jsonObject.get(field.getName());
				field.set(extractedObject, value);
			}

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {		
			e.printStackTrace();
		} catch (JSONException e) {		
			e.printStackTrace();
		}
		return extractedObject;
	}
	
}
