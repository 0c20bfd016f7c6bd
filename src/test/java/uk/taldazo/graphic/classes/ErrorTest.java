/*
 * Checks the round trip of Error records in the errors table: insert, read back by id with the
 * same message and timestamp, edit the message, then delete.
 */
package uk.taldazo.graphic.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import uk.taldazo.graphic.TestDatabase;

public class ErrorTest
{
	@Test
	public void errorsAreLoggedEditedAndDeleted() throws Exception
	{
		TestDatabase.clear("errors");
		Error inserted = Error.insertError("disk full");
		
		Error read = Error.getError(inserted.getId());
		assertEquals("disk full", read.getMessage());
		assertEquals(inserted.getTimestamp(), read.getTimestamp());
		// Since the table was cleared first, the id after the one just inserted has no row and
		// reads as null.
		assertNull(Error.getError(inserted.getId() + 1));
		
		read.setMessage("disk mended");
		read.editError();
		assertEquals("disk mended", Error.getError(inserted.getId()).getMessage());
		
		read.deleteError();
		assertNull(Error.getError(inserted.getId()));
	} // end errorsAreLoggedEditedAndDeleted
} // end ErrorTest
