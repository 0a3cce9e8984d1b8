/*
 * Feeds small JSON strings to CntvChaptersJsonParser and CntvNewsEntryJsonParser and checks the
 * entries appended to the given list. The assertions show that each entry's fields depend on the
 * order in which keys arrive in the stream, not on where they sit in the tree.
 */
package cntv.mbdd.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two streaming parsers on the shapes their comments describe. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	@Test
	public void chaptersCarryTheKeysReadBeforeThem() throws Exception {
		ArrayList<CntvChaptersEntry> list = new ArrayList<CntvChaptersEntry>();
		// The second chapter uses "URL" in capitals and holds an unknown array "x". It still
		// yields url u2, and its duration stays null rather than carrying over the first chapter's
		// 60.
		new CntvChaptersJsonParser("{\"title\":\"t\",\"hls_url\":\"h\",\"video\":{\"totalLength\":\"120\",\"chapters\":"
				+ "[{\"url\":\"u1\",\"duration\":\"60\"},{\"URL\":\"u2\",\"x\":[1]}]}}").Parse(list);
		assertEquals(2, list.size());
		assertEquals("u1", list.get(0).getUrl());
		assertEquals("60", list.get(0).getDuration());
		// Title, hls_url and totalLength were read before the chapters array, so they reach the
		// second chapter as well.
		assertEquals("t", list.get(1).getTitle());
		assertEquals("h", list.get(1).getHls_url());
		assertEquals("120", list.get(1).getTotalLength());
		assertEquals("u2", list.get(1).getUrl());
		assertNull(list.get(1).getDuration());

		list.clear();
		// Here totalLength and title come after the chapters array, so the chapter entry has
		// neither.
		new CntvChaptersJsonParser("{\"video\":{\"chapters\":[{\"url\":\"u\"}],\"totalLength\":\"120\"},\"title\":\"x\"}").Parse(list);
		assertNull(list.get(0).getTitle());
		assertNull(list.get(0).getTotalLength());
	}

	@Test
	public void newsEntriesKeepThePreviousValueOfAMissingKey() throws Exception {
		ArrayList<CntvNewsEntryJson> list = new ArrayList<CntvNewsEntryJson>();
		String json = "{\"other\":1,\"data\":{\"result\":{\"ddzs\":{\"items\":[{\"title\":\"新闻A\",\"pid\":\"1\",\"image_url\":\"i\"},{\"title\":\"B\"}]}}}}";
		// The leading "other" key, outside data, does not stop the parse.
		new CntvNewsEntryJsonParser(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))).Parse(list);
		assertEquals(2, list.size());
		assertEquals("新闻A", list.get(0).getTitle());
		assertEquals("B", list.get(1).getTitle());
		// The second item has no pid or image_url, yet it reports the first item's "1" and "i".
		assertEquals("1", list.get(1).getPid());
		assertEquals("i", list.get(1).getImageUrl());
	}
}
