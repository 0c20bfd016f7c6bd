/*
 * Checks FileFolder's folder tree in memory, with no database: getFolderByUri finds or creates a
 * folder, and getAllFolders lists the whole tree.
 */
package uk.taldazo.graphic.classes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FolderTest
{
	@Test
	public void foldersAreFoundOrMadeByUriAndListedByFullUri()
	{
		FileFolder root = new FileFolder("");
		// Leading, trailing and doubled slashes are ignored, so "/a//b/" and "a/b" reach the same
		// folder object.
		FileFolder b = root.getFolderByUri("/a//b/");
		assertSame(b, root.getFolderByUri("a/b"));
		assertSame(root, root.getFolderByUri(""));
		assertEquals("/a/b/", b.getFullUri());
		assertEquals("/", root.getFullUri());
		
		root.getFolderByUri("/c/");
		root.getFolderByUri("/a/b/d");
		FileFolder[] all = root.getAllFolders();
		String[] uris = new String[all.length];
		for(int i = 0; i < all.length; i++)
		{
			uris[i] = all[i].getFullUri();
		} // end for
		// The root comes first and the rest follow in order of their full URIs; b has just one
		// child, d.
		assertArrayEquals(new String[] {"/", "/a/", "/a/b/", "/a/b/d/", "/c/"}, uris);
		assertEquals(1, b.getFolders().length);
	} // end foldersAreFoundOrMadeByUriAndListedByFullUri
} // end FolderTest
