/*
 * Runs the whole web application in Jetty through TestSite and checks pages and admin actions over
 * HTTP, with data set up directly through the model classes and TestDatabase. Each test clears the
 * tables it relies on. homePage seeds a home page with one block and returns its identifier for
 * the admin tests. Results are judged by status, by the final path after redirects, or by text in
 * the returned HTML.
 */
package uk.taldazo.graphic.servlets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.taldazo.graphic.TestDatabase;
import uk.taldazo.graphic.TestSite;
import uk.taldazo.graphic.TestSite.Response;
import uk.taldazo.graphic.classes.NewsItem;
import uk.taldazo.graphic.classes.Page;
import uk.taldazo.graphic.classes.TextBlock;
import uk.taldazo.graphic.classes.UploadedFile;

/**
 * The filters, servlets and views, through web.xml as the container joins them.
 */
public class SiteTest
{
	/**
	 * The server is started once per class; TestSite.start returns at once if another test class
	 * already started it.
	 */
	@BeforeClass
	public static void startSite() throws Exception
	{
		TestSite.start();
	} // end startSite
	
	/**
	 * Gives every test that uses it the same start: /index.jsp with a single block keyed welcome,
	 * in column 2.
	 */
	private static int homePage() throws Exception
	{
		TestDatabase.clear("pages", "textblocks");
		Page home = Page.insertPage("/index.jsp", "Home", "index", 2, null);
		TextBlock.insertTextBlock("/index.jsp", "Welcome text", "welcome", "Welcome", 2, 1);
		return home.getIdentifier();
	} // end homePage
	
	@Test
	public void publicPageShowsItsBlocksSlideshowAndRecentNewsAndUnknownPagesAreNotFound() throws Exception
	{
		homePage();
		TestDatabase.clear("files", "news_items");
		byte[] png = TestDatabase.png(2, 2);
		UploadedFile.insertFile("/slideshow/a.png", "a.png", "image/png", png.length, png);
		UploadedFile.insertFile("/other/b.png", "b.png", "image/png", png.length, png);
		for(int i = 1; i <= 4; i++)
		{
			// Four items dated 1 to 4 January in turn; since the home page shows only the three
			// newest, Headline 1 must be absent.
			TestDatabase.execute("INSERT INTO `news_items` VALUES(NULL, ?, ?, ?)", "<i>Text " + i + "</i>", Timestamp.valueOf("2026-01-0" + i + " 10:00:00"), "Headline " + i);
		} // end for
		
		Response home = TestSite.get("/");
		assertEquals(200, home.status);
		String text = home.text();
		assertTrue(text.contains("<h1>Home</h1>"));
		assertTrue(text.contains("Welcome text"));
		// Only the image under /slideshow/ appears; /other/b.png is stored but must not show.
		assertTrue(text.contains("<img src=\"/uploads/slideshow/a.png\">"));
		assertFalse(text.contains("b.png"));
		for(int i = 2; i <= 4; i++)
		{
			assertTrue(text.contains("<h2>Headline " + i + "</h2>"));
			assertTrue(text.contains("<i>Text " + i + "</i>"));
		} // end for
		assertFalse(text.contains("Headline 1"));
		// A URI with no page row answers 404.
		assertEquals(404, TestSite.get("/nothere.jsp").status);
	} // end publicPageShowsItsBlocksSlideshowAndRecentNewsAndUnknownPagesAreNotFound
	
	@Test
	public void uploadsAreServedByUri() throws Exception
	{
		TestDatabase.clear("files");
		byte[] bytes = "hello".getBytes();
		UploadedFile.insertFile("/docs/a.txt", "a.txt", "text/plain", bytes.length, bytes);
		
		Response file = TestSite.get("/uploads/docs/a.txt");
		// The content type stored at insert comes back in the response header, and the body is the
		// stored bytes.
		assertEquals("text/plain", file.type);
		assertArrayEquals(bytes, file.body);
		assertEquals(404, TestSite.get("/uploads/docs/none.txt").status);
	} // end uploadsAreServedByUri
	
	@Test
	public void editPageShowsTheFormOrSendsBackToTheListing() throws Exception
	{
		int id = homePage();
		String form = TestSite.get("/admin/edit-page.jsp?p=" + id).text();
		assertTrue(form.contains("name=\"page_id\" value=\"" + id + "\""));
		assertTrue(form.contains("<textarea name=\"textarea_welcome\" rows=\"8\" cols=\"80\">Welcome text</textarea>"));
		
		// A non-numeric id redirects to the page listing with err in the query, and the listing
		// shows the message.
		Response notNumber = TestSite.get("/admin/edit-page.jsp?p=abc");
		assertTrue(notNumber.path.startsWith("/admin/page-listing.jsp?err="));
		assertTrue(notNumber.text().contains("Page id given is not a valid number"));
		// One above the seeded id has no row, since pages was cleared, so the listing reports it
		// not found.
		assertTrue(TestSite.get("/admin/edit-page.jsp?p=" + (id + 1)).text().contains("Page with id " + (id + 1) + " not found"));
	} // end editPageShowsTheFormOrSendsBackToTheListing
	
	@Test
	public void editPageBlocksChangesTitleAndText() throws Exception
	{
		int id = homePage();
		// Block text is posted in a field named textarea_ plus the block key, here welcome; its
		// HTML then shows unescaped on the home page.
		Response saved = TestSite.post("/admin/edit-page-blocks", "page_id", id, "title", "New home", "textarea_welcome", "New <b>text</b>");
		assertEquals("/admin/edit-page.jsp?p=" + id, saved.path);
		
		String home = TestSite.get("/").text();
		assertTrue(home.contains("<h1>New home</h1>"));
		assertTrue(home.contains("New <b>text</b>"));
	} // end editPageBlocksChangesTitleAndText
	
	@Test
	public void newsItemsAreCreatedWithoutAnIdAndEditedWithOne() throws Exception
	{
		TestDatabase.clear("news_items");
		// Without news_item_id the servlet creates an item, and the redirect ends on the news
		// listing, which shows it.
		Response created = TestSite.post("/admin/edit-news-item", "headline", "Opening", "textarea_edit_news_text", "We open");
		assertEquals("/admin/news-listing.jsp", created.path);
		assertTrue(created.text().contains("value=\"Opening\""));
		
		int id = NewsItem.listNewsItems().get(0).getId();
		String edited = TestSite.post("/admin/edit-news-item", "news_item_id", id, "headline", "Opened", "textarea_edit_news_text", "We opened").text();
		assertTrue(edited.contains("value=\"Opened\""));
		assertTrue(edited.contains(">We opened</textarea>"));
		// Posting with the id edits that item in place, so there is still one row.
		assertEquals(1, NewsItem.listNewsItems().size());
	} // end newsItemsAreCreatedWithoutAnIdAndEditedWithOne
	
	@Test
	public void moveFileMovesIntoANewFolderUnlessThePathIsTaken() throws Exception
	{
		TestDatabase.clear("files");
		UploadedFile file = UploadedFile.insertFile("/docs/a.txt", "a.txt", "text/plain", 1, new byte[] {1});
		UploadedFile.insertFile("/a.txt", "a.txt", "text/plain", 1, new byte[] {2});
		
		// Folder /docs/ with new folder old puts the file at /docs/old/a.txt, and the listing
		// returned shows the new folder and link.
		Response moved = TestSite.post("/admin/move-file", "fileid", file.getId(), "folder", "/docs/", "new", "old");
		assertEquals("/admin/ajax/get-files.jsp", moved.path);
		assertTrue(moved.text().contains("<h2>/docs/old/</h2>"));
		assertTrue(moved.text().contains("<a href=\"/uploads/docs/old/a.txt\">"));
		
		// An empty new folder under / would give /a.txt, which the second file holds, so the move
		// is refused and the URI stays as before.
		Response taken = TestSite.post("/admin/move-file", "fileid", file.getId(), "folder", "/", "new", "");
		assertTrue(taken.text().contains("File with path '/a.txt' already exists"));
		assertEquals("/docs/old/a.txt", UploadedFile.getFile(file.getId()).getUri());
	} // end moveFileMovesIntoANewFolderUnlessThePathIsTaken
	
	@Test
	public void deleteFileDeletesByIdAndRefusesOneThatIsNoNumber() throws Exception
	{
		TestDatabase.clear("files");
		UploadedFile file = UploadedFile.insertFile("/a.txt", "a.txt", "text/plain", 1, new byte[] {1});
		
		assertEquals("/admin/ajax/get-files.jsp", TestSite.post("/admin/delete-file", "fileid", file.getId()).path);
		assertNull(UploadedFile.getFile(file.getId()));
		// A non-numeric fileid ends on the listing with an error message.
		assertTrue(TestSite.post("/admin/delete-file", "fileid", "abc").text().contains("File Id given is not a number"));
	} // end deleteFileDeletesByIdAndRefusesOneThatIsNoNumber
} // end SiteTest
