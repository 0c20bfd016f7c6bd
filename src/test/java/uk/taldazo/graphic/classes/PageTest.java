/*
 * Checks Page and TextBlock against the pages and textblocks tables, clearing both at the start of
 * each test. The first test covers finding a page by URI and by identifier, its parent, editing,
 * the folder tree from getSortedPages and deletion. The second shows that getLastUpdated takes the
 * newest block time. The third covers how blocks are found by key, by column and by position.
 */
package uk.taldazo.graphic.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;

import uk.taldazo.graphic.TestDatabase;

public class PageTest {
	@Test
	public void pagesAreStoredFoundEditedFiledAndDeleted() throws Exception {
		TestDatabase.clear("pages", "textblocks");
		Page.insertPage("/index.jsp", "Home", "index", 2, null);
		Page item = Page.insertPage("/news/item.jsp", "Item", "item", 1, "/index.jsp");
		Page.insertPage("/news/news", "News", "news", 1, null);

		assertEquals("Home", Page.getPage("/index.jsp").getTitle());
		assertEquals("/news/item.jsp", Page.getPageByIdentifier(item.getIdentifier()).getUri());
		assertEquals("/index.jsp", item.getParentPage().getUri());

		item.setTitle("News item");
		item.editPage();
		assertEquals("News item", Page.getPage("/news/item.jsp").getTitle());

		// getSortedPages builds folders from the URIs: /index.jsp sits alone at the root, and both
		// /news/ pages go in folder news, with item listed before news.
		PageFolder root = Page.getSortedPages();
		assertEquals("index", root.getFiles()[0].getName());
		assertEquals("news", root.getFolders()[0].getName());
		assertEquals("item", root.getFolders()[0].getFiles()[0].getName());
		assertEquals(1, root.getFiles().length);
		assertEquals("news", root.getFolders()[0].getFiles()[1].getName());

		item.deletePage();
		assertNull(Page.getPage("/news/item.jsp"));
		assertNull(Page.getPageByIdentifier(item.getIdentifier()));
	}

	@Test
	public void lastUpdatedIsTheNewestOfThePagesBlocks() throws Exception {
		TestDatabase.clear("pages", "textblocks");
		Page page = Page.insertPage("/about.jsp", "About", "about", 1, null);
		TextBlock older = TextBlock.insertTextBlock("/about.jsp", "old", "a", "A", 1, 1);
		TextBlock newer = TextBlock.insertTextBlock("/about.jsp", "new", "b", "B", 1, 2);
		// Block times are set directly in SQL so the newest, March 2021, is known; the page must
		// report that one, whatever the inserts wrote.
		TestDatabase.execute("UPDATE `textblocks` SET `last-updated`=? WHERE id=?", Timestamp.valueOf("2020-05-01 10:00:00"), older.getId());
		TestDatabase.execute("UPDATE `textblocks` SET `last-updated`=? WHERE id=?", Timestamp.valueOf("2021-03-02 10:00:00"), newer.getId());

		Calendar lastUpdated = page.getLastUpdated();
		assertEquals(2021, lastUpdated.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, lastUpdated.get(Calendar.MONTH));
	}

	@Test
	public void textBlocksBelongToTheirPageByKeyAndColumn() throws Exception {
		TestDatabase.clear("pages", "textblocks");
		Page.insertPage("/about.jsp", "About", "about", 2, null);
		// Blocks are inserted out of order and one belongs to another page; the fifth and sixth
		// insert arguments are the column and place that getBlock(2, 1) matches.
		TextBlock.insertTextBlock("/about.jsp", "second", "b", "B", 1, 2);
		TextBlock.insertTextBlock("/about.jsp", "first", "a", "A", 1, 1);
		TextBlock right = TextBlock.insertTextBlock("/about.jsp", "right", "c", "C", 2, 1);
		TextBlock.insertTextBlock("/other.jsp", "elsewhere", "d", "D", 1, 3);

		Page page = Page.getPage("/about.jsp");
		assertEquals("first", page.getBlock("a").getText());
		assertNull(page.getBlock("d"));
		Vector<TextBlock> column = page.getTextBlocksColumn(1);
		assertEquals(2, column.size());
		assertEquals("a", column.get(0).getKey());
		assertEquals("b", column.get(1).getKey());
		assertEquals("right", page.getBlock(2, 1).getText());
		// Place 3 in column 1 is held only by the block of /other.jsp, so it does not count for
		// this page.
		assertNull(page.getBlock(1, 3));

		right.setText("edited");
		right.editTextBlock();
		assertEquals("edited", TextBlock.getTextBlock(right.getId()).getText());

		right.deleteTextBlock();
		assertNull(TextBlock.getTextBlock(right.getId()));
		// Once its only block is gone, column 2 comes back as null, not as an empty Vector.
		assertNull(Page.getPage("/about.jsp").getTextBlocksColumn(2));
	}
}
