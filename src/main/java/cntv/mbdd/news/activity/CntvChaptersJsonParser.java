/*
 * Streams chapter JSON with Gson's JsonReader and appends one CntvChaptersEntry per chapter to the
 * caller's list. Parse hands the list over, parseEntity reads the top object, parseVideo reads the
 * video object and parseChapters reads the chapter array. title, tag, hls_url and totalLength are
 * kept in fields and stamped onto each chapter as it is built.
 */
package cntv.mbdd.news.activity;

import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

public class CntvChaptersJsonParser {

	JsonReader reader;
	String title = null;
	String tag = null;
	String hls_url = null;
	String totalLength = null;
	ArrayList<CntvChaptersEntry> mList = null;

	public CntvChaptersJsonParser(InputStream isj) {
		reader = new JsonReader(new InputStreamReader(isj));
	}

	public CntvChaptersJsonParser(String str) {
		reader = new JsonReader(new StringReader(str));
	}

	public void Parse(ArrayList<CntvChaptersEntry> list) throws IOException {
		while (reader.hasNext()) {
			mList = list;
			parseEntity();
		}
	}

	// parse entity
	public void parseEntity() throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			Log.d("json", name);
			if (name.equalsIgnoreCase("video")) {
				parseVideo();
			} else if (name.equalsIgnoreCase("title")) {
				title = reader.nextString();
			} else if (name.equalsIgnoreCase("tag")) {
				tag = reader.nextString();
			} else if (name.equalsIgnoreCase("hls_url")) {
				hls_url = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	public void parseVideo() throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equalsIgnoreCase("chapters")) {
				parseChapters(name);
			} else if (name
					.equalsIgnoreCase("totalLength")) {
				totalLength = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	public void parseChapters(String chapter) throws IOException {
		// read array
		reader.beginArray();

		// read object! map
		while (reader.hasNext()) {
			reader.beginObject();
			HashMap<String, String> hm = new HashMap<String, String>();
			while (reader.hasNext()) {
				String name = reader.nextName();
				// Keys match in any letter case; a chapter without url or duration gets null
				// there.
				if (name.equalsIgnoreCase("url")) {
					hm.put("url", reader.nextString());
				} else if (name.equalsIgnoreCase("duration")) {
					hm.put("duration",
							reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			// Values are captured now, so title, tag and hls_url must come before video, and
			// totalLength before chapters, in the JSON. For example,
			// {"title":"T","video":{"totalLength":"60","chapters":[{"url":"a","duration":"30"}]}}
			// yields one entry with title T, totalLength 60 and null tag and hls_url.
			CntvChaptersEntry cp = new CntvChaptersEntry(hm
					.get("duration"), hm
					.get("url"), title, tag, hls_url,
					totalLength);
			Log.d("json", cp.toString());
			mList.add(cp);
			reader.endObject();
		}
		reader.endArray();

	}
}
