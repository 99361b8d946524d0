/*
 * Checks the application's object cache: an unknown key reads as null, a saved list of News_Type
 * and a saved string come back under their own keys, and clearAppCache removes both.
 */
package com.seltatro.xiancaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seltatro.xiancaoyuan.app.AppContext;
import com.seltatro.xiancaoyuan.bean.News_Type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppContextTest extends AppTest {

	@Test
	public void cacheKeepsObjectsPerKeyUntilCleared() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertNull(app.readObject("news_type"));
		List<News_Type> types = new ArrayList<News_Type>();
		News_Type t = new News_Type();
		t.setId("7");
		t.setName("药材");
		types.add(t);
		// ArrayList is Serializable, so the cast holds and the whole list is stored under one key.
		app.saveObject((Serializable) types, "news_type");
		app.saveObject("text", "jieshao_text7");
		@SuppressWarnings("unchecked")
		List<News_Type> read = (List<News_Type>) app.readObject("news_type");
		assertEquals("药材", read.get(0).getName());
		assertEquals("text", app.readObject("jieshao_text7"));
		app.clearAppCache();
		assertNull(app.readObject("news_type"));
		assertNull(app.readObject("jieshao_text7"));
	}
}
