/*
 * Checks NewsItem against the news_items table: four items are inserted, listed, and one is read,
 * edited and deleted.
 */
package uk.taldazo.graphic.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import uk.taldazo.graphic.TestDatabase;

public class NewsItemTest
{
	@Test
	public void newsIsWrittenListedNewestFirstAndDeleted() throws Exception
	{
		TestDatabase.clear("news_items");
		NewsItem first = NewsItem.insertNewsItem("text one", "one");
		for(String headline : new String[] {"two", "three", "four"})
		{
			// The pause gives each item a later time than the one before, so the newest-first
			// order is fixed.
			Thread.sleep(5);
			NewsItem.insertNewsItem("text " + headline, headline);
		} // end for
		
		List<NewsItem> recent = NewsItem.listRecentNewsItems();
		// listRecentNewsItems returns only the three newest, newest first, while listNewsItems
		// returns all four.
		assertEquals(3, recent.size());
		assertEquals("four", recent.get(0).getHeadline());
		assertEquals("two", recent.get(2).getHeadline());
		assertEquals(4, NewsItem.listNewsItems().size());
		
		NewsItem read = NewsItem.getNewsItem(first.getId());
		assertEquals("text one", read.getText());
		read.setHeadline("first");
		read.editNewsItem();
		assertEquals("first", NewsItem.getNewsItem(first.getId()).getHeadline());
		
		read.delete();
		assertNull(NewsItem.getNewsItem(first.getId()));
		assertEquals(3, NewsItem.listNewsItems().size());
	} // end newsIsWrittenListedNewestFirstAndDeleted
} // end NewsItemTest
