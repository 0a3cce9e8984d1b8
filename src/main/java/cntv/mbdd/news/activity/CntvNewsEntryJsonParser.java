/*
 * Streams a news-list JSON with Gson's JsonReader and appends one CntvNewsEntryJson per item to
 * the caller's list. Each method descends one level, from the root object through data, result and
 * ddzs to the items array, and skips any other key. parseDetails then builds the entries from
 * image_url, title and pid.
 */
package cntv.mbdd.news.activity;

import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CntvNewsEntryJsonParser {

	JsonReader reader;
	String title = null;
	String pid = null;
	String imageUrl = null;
	ArrayList<CntvNewsEntryJson> mList = null;

	public CntvNewsEntryJsonParser(InputStream isj) {

		try {
			// Decodes the stream as UTF-8 explicitly instead of relying on the platform default
			// charset.
			reader = new JsonReader(new InputStreamReader(isj, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public CntvNewsEntryJsonParser(String str) {

		reader = new JsonReader(new StringReader(str));
	}

	/**
	 * Assigns mList before descending, since parseDetails appends to it. parseEntity consumes
	 * every key of the root object, so the loop body runs once for a non-empty root and not at all
	 * for an empty one.
	 */
	public void Parse(ArrayList<CntvNewsEntryJson> list) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			mList = list;
			parseEntity();
		}
		reader.endObject();
	}

	// parse entity
	public void parseEntity() throws IOException {
		while (reader.hasNext()) {
			String name = reader.nextName();
			Log.d("json", name);
			if (name.equalsIgnoreCase("data")) {
				parseResult();
			} else {
				reader.skipValue();
			}
		}
	}

	public void parseResult() throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			Log.d("json", name);
			if (name.equalsIgnoreCase("result")) {
				parseDDZS();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	public void parseDDZS() throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			Log.d("json", name);
			if (name.equalsIgnoreCase("ddzs")) {
				parseItems();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	public void parseItems() throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			Log.d("json", name);
			if (name.equalsIgnoreCase("items")) {
				parseDetails();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	/**
	 * For example,
	 * {"data":{"result":{"ddzs":{"items":[{"title":"A","pid":"1","image_url":"u"}]}}}} appends one
	 * entry built from title A, image u and pid 1; keys match in any letter case.
	 */
	public void parseDetails() throws IOException {
		// read array
		reader.beginArray();

		// read object! map
		while (reader.hasNext()) {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equalsIgnoreCase("image_url")) {
					imageUrl = reader.nextString();
				} else if (name.equalsIgnoreCase("title")) {
					title = reader.nextString();
				} else if (name.equalsIgnoreCase("pid")) {
					pid = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			CntvNewsEntryJson cne = new CntvNewsEntryJson(title, imageUrl, pid);
			mList.add(cne);
		}
		reader.endArray();

	}
}
