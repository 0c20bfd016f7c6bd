/*
 * Checks UploadedFile and UploadedImage against the files table. It covers storing files, finding
 * them by id and URI, moving, deleting, image sizes, the slideshow list and the folder tree. It
 * also checks the name cleaning, which needs no database.
 */
package uk.taldazo.graphic.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import uk.taldazo.graphic.TestDatabase;

public class UploadedFileTest {

	@Test
	public void filesAreStoredFoundMovedAndDeleted() throws Exception {
		TestDatabase.clear("files");
		byte[] bytes = "hello".getBytes();
		// Parentheses are dropped from both the name and the URI on insert, so the file is stored
		// as /docs/my file1.txt.
		UploadedFile file = UploadedFile.insertFile("/docs/my file(1).txt", "my file(1).txt", "text/plain", bytes.length, bytes);
		assertEquals("my file1.txt", file.getFilename());
		assertEquals("/docs/my file1.txt", file.getUri());

		UploadedFile read = UploadedFile.getFileByURI("/docs/my file1.txt");
		assertEquals(file.getId(), read.getId());
		assertFalse(read.isImage());
		assertEquals("text/plain", UploadedFile.getFile(file.getId()).getContentType());
		// uriExists cleans its argument too, so the raw name with parentheses still finds the
		// stored file.
		assertTrue(UploadedFile.uriExists("/docs/my file(1).txt"));
		assertArrayEquals(bytes, read.getBytes());
		// Reading twice shows the bytes can be fetched again from the same object.
		assertArrayEquals(bytes, read.getBytes());

		read.setUri("/archive/my file1.txt");
		read.editFile();
		assertFalse(UploadedFile.uriExists("/docs/my file1.txt"));
		// The folder URI is the stored URI up to and including its last slash.
		assertEquals("/archive/", UploadedFile.getFile(file.getId()).getFolderUri());

		read.deleteFile();
		assertNull(UploadedFile.getFile(file.getId()));
	}

	@Test
	public void imagesKeepTheirSizeAndSlideshowAndFoldersAreListed() throws Exception {
		TestDatabase.clear("files");
		// A 7 by 5 PNG lets the stored width and height be checked against known numbers.
		byte[] png = TestDatabase.png(7, 5);
		UploadedFile.insertFile("/slideshow/b.png", "b.png", "image/png", png.length, png);
		UploadedFile.insertFile("/slideshow/a.png", "a.png", "image/png", png.length, png);
		UploadedFile.insertFile("/other/c.png", "c.png", "image/png", png.length, png);
		UploadedFile.insertFile("/docs/d.txt", "d.txt", "text/plain", 1, new byte[] {1});

		UploadedImage image = UploadedImage.getImageByURI("/slideshow/a.png");
		assertEquals(7, image.getWidth());
		assertEquals(5, image.getHeight());
		assertEquals(3, UploadedImage.getImages().length);
		// Only images under /slideshow/ are listed, as /uploads paths sorted by name, though b.png
		// was inserted first.
		assertArrayEquals(new String[] {"/uploads/slideshow/a.png", "/uploads/slideshow/b.png"}, UploadedImage.getUploadedImagesForSlideshow());

		FileFolder[] folders = UploadedFile.getSortedFiles().getAllFolders();
		// Four folders, the root, /docs/, /other/ and /slideshow/, with files inside each sorted
		// by name.
		assertEquals(4, folders.length);
		assertEquals("/docs/", folders[1].getFullUri());
		assertEquals("d.txt", folders[1].getFiles()[0].getFilename());
		assertEquals("/slideshow/", folders[3].getFullUri());
		assertEquals("a.png", folders[3].getFiles()[0].getFilename());
		assertEquals(2, folders[3].getFiles().length);
	}

	@Test
	public void namesAreCleanedAndImagesKnownByContentType() {
		assertEquals("my file1.png", UploadedFile.cleanFilename("my file(1).png"));
		assertEquals("a-b_[1].png", UploadedFile.cleanFilename("a-b_[1].png"));
		// A slash inside a filename is removed, while cleanUri keeps slashes and drops only the
		// parentheses.
		assertEquals("ab.png", UploadedFile.cleanFilename("a/b.png"));
		assertEquals("/slide show/a.jpg", UploadedFile.cleanUri("/slide show/(a).jpg"));
		assertTrue(UploadedImage.isContentTypeImage("image/png"));
		assertFalse(UploadedImage.isContentTypeImage("text/plain"));
		// image/png counts but application/image does not, so the word image elsewhere in the type
		// is not enough.
		assertFalse(UploadedImage.isContentTypeImage("application/image"));
	}
}
