/*
 * Maps rows of the `files` table to UploadedFile objects, or to UploadedImage when the content
 * type starts with "image/", and writes changes back. getFile, getFileByURI and getFiles read only
 * metadata, while the content bytes are fetched lazily by getData. getBytes and write then consume
 * that stream and clear the cached copy. insertFile cleans the name and uri, and for images
 * measures their pixel size before storing. Each database method opens its own connection and
 * closes it in a finally block. Dates are stored as millisecond timestamps.
 */
package uk.taldazo.graphic.classes;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import uk.taldazo.graphic.database.DatabaseConnection;

public class UploadedFile implements FolderItem{

	/**
	 * uri is the full stored path including the filename; getFolderUri relies on that.
	 */
	private String uri, filename, contentType;
	private long filesize;
	private int id;
	private Date added, edited;

	/**
	 * Cached content stream loaded by getData; it stays null until first requested.
	 */
	private InputStream data;

	/**
	 * Chunk size in bytes used when copying a stream in getBytes and write.
	 */
	private final static int BUFFER_SIZE = 256;

	public UploadedFile(int id, String uri, String filename, String contentType,
			long filesize, Date added, Date edited) {
		this.uri = uri;
		this.filename = filename;
		this.contentType = contentType;
		this.id = id;
		this.filesize = filesize;
		this.added = added;
		this.edited = edited;
	}

	/**
	 * True only for instances the loaders built as UploadedImage, which happens when the content
	 * type matches "image/...".
	 */
	public boolean isImage(){
		return this instanceof UploadedImage;
	}
	
	/**
	 * Returns null when no row has this id; width and height are read only for image content
	 * types.
	 */
	public static UploadedFile getFile(int id) throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;
		try {
			conn = DatabaseConnection.getConnection();
			String sql = "SELECT `uri`, `filename`, `content-type`, `added`, `edited`, `filesize`, `width`, `height` FROM `files` WHERE id = ?";
			preparedStatement = conn.prepareStatement(sql);
			preparedStatement.setInt(1, id);
			result = preparedStatement.executeQuery();
			if (!result.next()) {
				return null;
			}
			String uri = result.getString("uri");
			String filename = result.getString("filename");
			String contentType = result.getString("content-type");
			boolean isImage = UploadedImage.isContentTypeImage(contentType);
			// Timestamps are stored as epoch milliseconds and turned back into Date objects below.
			long addedTimestamp = result.getLong("added");
			long editedTimestamp = result.getLong("edited");
			int filesize = result.getInt("filesize");
			if (isImage) {
				int width = result.getInt("width");
				int height = result.getInt("height");
				return new UploadedImage(id, uri, filename, contentType,
						filesize, new Date(addedTimestamp), new Date(
								editedTimestamp), width, height);
			} else {
				return new UploadedFile(id, uri, filename, contentType,
						filesize, new Date(addedTimestamp), new Date(
								editedTimestamp));
			}
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}

	/**
	 * Same as getFile but looks up by exact uri, so callers should pass a cleaned uri, as
	 * uriExists does.
	 */
	public static UploadedFile getFileByURI(String uri) throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;
		try {
			conn = DatabaseConnection.getConnection();
			String sql = "SELECT `id`, `filename`, `content-type`, `added`, `edited`, `filesize`, `width`, `height` FROM `files` WHERE uri = ?";
			preparedStatement = conn.prepareStatement(sql);
			preparedStatement.setString(1, uri);			
			result = preparedStatement.executeQuery();
			if (!result.next()) {
				return null;
			}
			int id = result.getInt("id");
			String filename = result.getString("filename");
			String contentType = result.getString("content-type");
			boolean isImage = UploadedImage.isContentTypeImage(contentType);
			long addedTimestamp = result.getLong("added");
			long editedTimestamp = result.getLong("edited");
			long filesize = result.getLong("filesize");
			if (isImage) {
				int width = result.getInt("width");
				int height = result.getInt("height");
				return new UploadedImage(id, uri, filename, contentType,
						filesize, new Date(addedTimestamp), new Date(
								editedTimestamp), width, height);
			} else {
				return new UploadedFile(id, uri, filename, contentType,
						filesize, new Date(addedTimestamp), new Date(
								editedTimestamp));
			}
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}

	/**
	 * Cleans first so the check matches the uri form that insertFile and setUri store.
	 */
	public static boolean uriExists(String uri) throws SQLException {
		uri = cleanUri(uri);
		return getFileByURI(uri) != null;
	}

	/**
	 * Stores the file with added and edited set to the same instant. The filename and uri are
	 * cleaned before insert, and the returned object carries the cleaned values.
	 */
	public static UploadedFile insertFile(String uri, String filename,
			String contentType, long filesize, byte[] data)
			throws SQLException {
		Date added, edited;
		added = new Date();
		edited = added;

		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = DatabaseConnection.getConnection();

			filename = cleanFilename(filename);
			uri = cleanUri(uri);

			String sql;
			boolean isImage = UploadedImage.isContentTypeImage(contentType);
			// -1 stays as the stored size if polling never sees real dimensions, and non-image
			// rows never set these columns.
			int width = -1;
			int height = -1;
			if (isImage) {
				sql = "INSERT INTO `files` (`uri`,`filename`,`content-type`, `data`, `filesize`, `added`, `edited`, `height`, `width`) VALUES(?,?, ?, ?, ?, ?, ?, ?, ?)";
			} else {
				sql = "INSERT INTO `files` (`uri`,`filename`,`content-type`, `data`, `filesize`, `added`, `edited`) VALUES(?,?, ?, ?, ?, ?, ?)";
			}
			preparedStatement = conn.prepareStatement(sql);
			preparedStatement.setString(1, uri);
			preparedStatement.setString(2, filename);
			preparedStatement.setString(3, contentType);
			preparedStatement.setBytes(4, data);
			preparedStatement.setLong(5, filesize);
			preparedStatement.setLong(6, added.getTime());
			preparedStatement.setLong(7, edited.getTime());
			if (isImage) {
				Image img = UploadedImage.getImageFromData(data);
				// image dimensions are reported as -1 until loading has progressed, so poll briefly
				int tries = 100;
				while ((width < 0 || height < 0) && (tries > 0)) {
					width = img.getWidth(null);
					height = img.getHeight(null);
					tries--;
					try {
						Thread.sleep(1);
					} catch (InterruptedException ex) {
					}
				}
				// Index 8 is height and 9 is width, matching the column order in the image INSERT.
				preparedStatement.setInt(8, height);
				preparedStatement.setInt(9, width);
			}
			preparedStatement.execute();
			// Uses the same connection as the insert, so this must run before the connection is
			// closed in finally.
			int id = DatabaseConnection
					.getLastInsertIdInt(conn);
			if (isImage) {
				return new UploadedImage(id, uri, filename, contentType, filesize,
						added, edited, width, height);
			}
			return new UploadedFile(id, uri, filename, contentType, filesize,
					added, edited);
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	}

	/**
	 * Builds a folder tree rooted at an empty-uri folder. Each file goes into the folder named by
	 * its uri prefix, in the uri and filename order that getFiles returns.
	 */
	public static FileFolder getSortedFiles() throws SQLException{
		UploadedFile[] files = getFiles();
		FileFolder folder = new FileFolder("");
		for(UploadedFile file : files){
			String folderUri = file.getFolderUri();
			FileFolder filesFolder = folder.getFolderByUri(folderUri);
			filesFolder.add(file);		
		}		
		return folder;
	}
	
	/**
	 * Loads metadata for every row without content bytes and returns an empty array when the table
	 * is empty.
	 */
	public static UploadedFile[] getFiles() throws SQLException {
		Vector<UploadedFile> files = new Vector<UploadedFile>();
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;
		try {
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn
					.prepareStatement("SELECT * FROM `files` ORDER BY `uri`, `filename` ASC");
			result = preparedStatement.executeQuery();
			while (result.next()) {
				int id = result.getInt("id");
				String uri = result.getString("uri");
				String filename = result.getString("filename");
				String contentType = result.getString("content-type");
				boolean isImage = UploadedImage.isContentTypeImage(contentType);
				long addedTimestamp = result.getLong("added");
				long editedTimestamp = result.getLong("edited");
				long filesize = result.getLong("filesize");
				if (isImage) {
					int width = result.getInt("width");
					int height = result.getInt("height");
					files.add(new UploadedImage(id, uri, filename, contentType,
							filesize, new Date(addedTimestamp), new Date(
									editedTimestamp), width, height));
				} else {
					files.add(new UploadedFile(id, uri, filename, contentType,
							filesize, new Date(addedTimestamp), new Date(
									editedTimestamp)));
				}
			}
			return files.toArray(new UploadedFile[files.size()]);
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}

	/**
	 * Stamps edited with the current time, then persists only uri, filename and edited; content,
	 * size and type are not changed here.
	 */
	public void editFile() throws SQLException {
		edited = new Date();
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn
					.prepareStatement("UPDATE `files` SET `uri`=?, `filename`=?, `edited`=? WHERE id=?");
			preparedStatement.setString(1, getUri());
			preparedStatement.setString(2, getFilename());
			preparedStatement.setLong(3, getEdited().getTime());
			preparedStatement.setInt(4, getId());
			preparedStatement.execute();
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	}

	public void deleteFile() throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn
					.prepareStatement("DELETE FROM `files` WHERE id=?");
			preparedStatement.setInt(1, getId());
			preparedStatement.execute();
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	}

	/**
	 * Returns the cached stream if one exists; otherwise queries the blob and caches its stream.
	 * Returns null when no row has this id.
	 */
	public InputStream getData() throws SQLException {
		if (data != null) {
			return data;
		}
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;
		try {
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn
					.prepareStatement("SELECT data FROM `files` where id= ? ");
			preparedStatement.setInt(1, getId());
			result = preparedStatement.executeQuery();
			if (result.next()) {
				Blob blob = result.getBlob("data");
				data = blob.getBinaryStream();
			}
			return data;
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}

	public byte[] getBytes() throws IOException, SQLException {
		InputStream stream = getData();
		data = null; // the stream is read to its end and closed, so the next call loads it again
		return getBytes(stream);
	}

	public void write(OutputStream out) throws IOException, SQLException {
		InputStream stream = getData();
		data = null; // the stream is read to its end and closed, so the next call loads it again
		write(stream, out);
	}

	/**
	 * Reads the stream to its end in BUFFER_SIZE chunks and closes it even on failure.
	 */
	public static byte[] getBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead = -1; // -1 indicates the end of the stream
			while ((bytesRead = stream.read(buffer)) > -1) {
				out.write(buffer, 0, bytesRead);
			}
			return out.toByteArray();
		} finally {
			stream.close();
			out.close();
		}
	}

	/**
	 * Copies in to out and then closes both, so the caller's output stream cannot be written to
	 * afterwards.
	 */
	public static void write(InputStream in, OutputStream out)
			throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int bytesRead = -1; // -1 indicates the end of the stream
			while ((bytesRead = in.read(buffer)) > -1) {
				out.write(buffer, 0, bytesRead);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Keeps letters, digits, space, underscore, hyphen, dot and square brackets; for example "my
	 * file!.png" becomes "my file.png".
	 */
	public static String cleanFilename(String filename) {
		if (filename.matches("^[a-zA-Z0-9 _\\-\\.\\[\\]]*$")) {
			return filename;
		} else {
			return filename.replaceAll("[^a-zA-Z0-9 _\\-\\.\\[\\]]", "");
		}
	}

	/**
	 * Same character set as cleanFilename plus "/", so path separators survive; "/a/b?.jpg"
	 * becomes "/a/b.jpg".
	 */
	public static String cleanUri(String uri) {
		if (uri.matches("^[a-zA-Z0-9 _\\-\\.\\/\\[\\]]*$")) {
			return uri;
		} else {
			return uri.replaceAll("[^a-zA-Z0-9 _\\-\\.\\/\\[\\]]", "");
		}
	}

	public String getUri() {
		return uri;
	}
	
	/**
	 * Cuts the uri just before the last occurrence of the filename, e.g. uri "/pics/x.png" with
	 * filename "x.png" gives "/pics/". This assumes the filename appears in the uri.
	 */
	public String getFolderUri(){
		return uri.substring(0, uri.lastIndexOf(filename));
	}	

	/**
	 * Cleans before assigning; the change reaches the database only after editFile.
	 */
	public void setUri(String uri) {
		uri = cleanUri(uri);
		this.uri = uri;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		filename = cleanFilename(filename);
		this.filename = filename;
	}

	public String getContentType() {
		return contentType;
	}

	public long getFilesize() {
		return filesize;
	}

	public int getId() {
		return id;
	}

	public Date getAdded() {
		return added;
	}

	public Date getEdited() {
		return edited;
	}

}
