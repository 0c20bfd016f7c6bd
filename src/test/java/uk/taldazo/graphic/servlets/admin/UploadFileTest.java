/*
 * Checks the UploadFile servlet end to end in Jetty. A multipart upload is stored, then listed
 * with its size and image dimensions, served back byte for byte and picked up by the slideshow. An
 * upload onto a path already taken is refused.
 */
package uk.taldazo.graphic.servlets.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.taldazo.graphic.TestDatabase;
import uk.taldazo.graphic.TestSite;
import uk.taldazo.graphic.TestSite.Response;
import uk.taldazo.graphic.classes.UploadedImage;

public class UploadFileTest
{
	@BeforeClass
	public static void startSite() throws Exception
	{
		TestSite.start();
	} // end startSite
	
	@Test
	public void uploadedImageIsListedServedAndInTheSlideshow() throws Exception
	{
		TestDatabase.clear("files");
		byte[] png = TestDatabase.png(7, 5);
		
		// The folder is sent without a trailing slash; the servlet adds one, so the file lands at
		// /slideshow/photo.png.
		Response listing = TestSite.upload("/slideshow", "photo.png", "image/png", png);
		assertEquals("/admin/ajax/get-files.jsp", listing.path);
		assertTrue(listing.text().contains("<a href=\"/uploads/slideshow/photo.png\">photo.png</a> " + png.length + " bytes, 7 x 5"));
		
		Response served = TestSite.get("/uploads/slideshow/photo.png");
		assertEquals("image/png", served.type);
		assertArrayEquals(png, served.body);
		assertArrayEquals(new String[] {"/uploads/slideshow/photo.png"}, UploadedImage.getUploadedImagesForSlideshow());
	} // end uploadedImageIsListedServedAndInTheSlideshow
	
	@Test
	public void uploadOntoATakenPathComesBackWithAnError() throws Exception
	{
		TestDatabase.clear("files");
		byte[] first = TestDatabase.png(7, 5);
		TestSite.upload("/slideshow/", "photo.png", "image/png", first);
		
		Response again = TestSite.upload("/slideshow/", "photo.png", "image/png", TestDatabase.png(3, 3));
		// The second insert fails on the taken path, so the redirect carries err and the first
		// image's bytes are still the ones served.
		assertTrue(again.path.startsWith("/admin/ajax/get-files.jsp?err="));
		assertArrayEquals(first, TestSite.get("/uploads/slideshow/photo.png").body);
	} // end uploadOntoATakenPathComesBackWithAnError
} // end UploadFileTest
