/*
 * Lets Gson read booleans sent as numbers or text: 1 gives true and any other number false, while
 * non-numeric values are true only when they read "true" in any letter case.
 */
package com.valrelio.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonDeserializer<Boolean>{

    @Override
	public Boolean deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {

		boolean b;
		try {
			b = json.getAsInt() == 1;
		} catch (Exception e) {

			b = json.getAsString().toLowerCase().equals("true");
		}

		return b;
	}

}
