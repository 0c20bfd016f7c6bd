/*
 * Represents one row of the `pages` table together with the text blocks that point to it, read and
 * written through connections from DatabaseConnection. Static methods look up one page by
 * identifier or uri, list all pages, or insert one. Instance methods load the page's text blocks
 * on first use and cache them, resolve the parent page once, and update or delete the row by uri.
 * Each database method opens its own connection and closes it in a finally block. getSortedPages
 * groups all pages into a PageFolder tree, placing each page by the folder part of its uri from
 * getFolderUri.
 */
package uk.taldazo.graphic.classes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.taldazo.graphic.database.DatabaseConnection;

public class Page implements FolderItem
{
	private String uri;
	private String title;
	private String name;
	private int columns;
	private int identifier;
	private Page parentPage;
	/**
	 * Tells "not looked up yet" apart from a lookup that found no parent (parentPage null), so a
	 * page without a parent is queried only once.
	 */
	private boolean  checkedParentPage = false;
	/**
	 * Raw parent_page column value; getParentPage passes it to getPage on the first call.
	 */
	private String parentPageUri;
	/**
	 * Shared by all pages and compiled on the first getFolderUri call; group 1 captures the text
	 * after the last slash.
	 */
	private static Pattern REGEX_FILENAME;
	/**
	 * Null until the first load. If two rows share a key, the later row replaces the earlier one
	 * here, while both stay in textblocksInColumns.
	 */
	private HashMap<String, TextBlock> textblocks;
	/**
	 * Column number to that column's blocks, sorted by position; only columns holding at least one
	 * block get an entry.
	 */
	private HashMap<Integer, Vector<TextBlock>> textblocksInColumns;
	
	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}
	
	public int getColumns() {
		return columns;
	}
	
	/**
	 * The first call queries by parentPageUri; the result is cached even when null, so later calls
	 * never query again.
	 */
	public Page getParentPage() throws SQLException {
		if(checkedParentPage) {
			return parentPage;
		}
		
		parentPage = getPage(parentPageUri);
		checkedParentPage = true;
		return parentPage;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public void setParentPage(Page parentPage) {
		// Keeps the uri and the cached object in step; checkedParentPage is left as is, so if
		// getParentPage has not yet run, its first call reloads the parent from the database by
		// this uri.
		this.parentPageUri = parentPage.getUri();
		this.parentPage = parentPage;
	}
	
	/**
	 * Touches no database; text blocks and the parent page are loaded lazily by their getters.
	 */
	public Page(String uri, String title, String name, int columns, String parentPageUri, int identifier) {
		this.uri = uri;
		this.title = title;
		this.name = name;
		this.columns = columns;
		this.parentPageUri = parentPageUri;
		this.identifier = identifier;
	}
	
	/**
	 * Loads all blocks on first use; returns null for a key with no block.
	 */
	public TextBlock getBlock(String key) throws SQLException {
		if(textblocks == null) {
			getTextBlocks();
		}
		
		return textblocks.get(key);
	}
	
	/**
	 * Scans the column's vector in position order and returns the first block with this position,
	 * or null if none has it.
	 */
	public TextBlock getBlock(int col, int pos) throws SQLException {
		if(textblocksInColumns == null) {
			getTextBlocks();
		}
		
		Vector<TextBlock> blocks = textblocksInColumns.get(col);
		Iterator<TextBlock> iter = blocks.iterator();
		TextBlock found = null;
		while(iter.hasNext() && found == null) { 
			TextBlock block = iter.next();
			if(block.getPosition() == pos) {
				found = block;
			}
		};
		
		return found;
	}
	
	/**
	 * Returns the vector held in the cache itself, so changes to it change what later calls see; a
	 * column with no blocks gives null.
	 */
	public Vector<TextBlock> getTextBlocksColumn(int col) throws SQLException {
		if(textblocksInColumns != null) {
			return textblocksInColumns.get(col);
		} else { 
			getTextBlocks();
			return textblocksInColumns.get(col);
		}
	}
	
	public HashMap<Integer, Vector<TextBlock>> getTextBlocksInColumns() throws SQLException {
		if(textblocksInColumns != null) {
			return textblocksInColumns;
		} else {
			getTextBlocks();
			return textblocksInColumns;
		}
	}
	
	/**
	 * The first call runs the query and fills both maps; later calls return the cache without
	 * querying, so blocks added to the database afterwards are not seen through this object.
	 */
	public  HashMap<String, TextBlock> getTextBlocks() throws SQLException {
		
		if(textblocks != null) {
			return textblocks;
		}
		
		// Both maps are created before querying so the loop can fill them; the catch block resets
		// them to null.
		textblocks = new HashMap<String, TextBlock>();
		textblocksInColumns = new HashMap<Integer, Vector<TextBlock>>();
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;

		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("SELECT * FROM `textblocks` WHERE page_ref = ? ORDER BY `column`,`position` ASC");
			preparedStatement.setString(1, uri);

			result = preparedStatement.executeQuery();

			while (result.next()) {
				String text = result.getString("data");
				String key = result.getString("key");
				String block_title = result.getString("title");
				int position = result.getInt("position");
				int column = result.getInt("column");
				int id = result.getInt("id");
				TextBlock block = new TextBlock(id, text, key,block_title, column, position);
				// Each block goes into both views: by key here, and by column below.
				textblocks.put(key, block);
				
				// A column's vector is created when its first row arrives.
				if(textblocksInColumns.get(column) == null) {
					textblocksInColumns.put(column, new Vector<TextBlock>());
				}
				textblocksInColumns.get(column).add(block);
			}


			
			// Sorts each column ascending by position, e.g. positions 3,1,2 become 1,2,3;
			// Collections.sort is stable, so equal positions keep query order.
			Iterator<Integer> iter = textblocksInColumns.keySet().iterator();
			while(iter.hasNext()) {
				Integer n = iter.next();
				Collections.sort(textblocksInColumns.get(n), new Comparator<TextBlock>() {

					@Override
					public int compare(TextBlock o1, TextBlock o2) {
						return o1.getPosition() - o2.getPosition();
					}
				});
			}

			return textblocks;

		} catch (SQLException ex) {
			// Nothing stays cached from a failed load, so the next call loads again.
			textblocks = null;
			textblocksInColumns = null;
			throw ex;
		} finally {
			// Closed in finally, whether the load succeeded or threw.
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Returns null when no row has this identifier; only the first matching row is read.
	 */
	public static Page getPageByIdentifier(int identifier) throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;

		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("SELECT * FROM `pages` WHERE identifier = ?");
			preparedStatement.setInt(1, identifier);
			result = preparedStatement.executeQuery();

			if(result.next()) {
				String uri = result.getString("uri");
				String title = result.getString("title");
				String name = result.getString("name");
				int columns = result.getInt("columns");
				String parentPage = result.getString("parent_page");			
				return new Page(uri, title, name, columns,parentPage, identifier);
			} else {
				return null;
			}

		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Returns null when no row has this uri; the uri argument is stored in the new Page as given.
	 */
	public static Page getPage(String uri) throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;

		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("SELECT * FROM `pages` WHERE uri = ?");
			preparedStatement.setString(1, uri);

			result = preparedStatement.executeQuery();

			if(result.next()) {
				String title = result.getString("title");
				int columns = result.getInt("columns");
				int identifier = result.getInt("identifier");
				String parentPage = result.getString("parent_page");
				String name = result.getString("name");
				
				return new Page(uri, title, name, columns,parentPage, identifier);
			} else {
				return null;
			}

		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Inserts without an identifier, then reads the identifier back in a second query by uri.
	 */
	public static Page insertPage(String uri, String title, String name, int columns, String parentPage) throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;

		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("INSERT INTO `pages` (`uri`,`title`,`name`, `parent_page`, `columns`) VALUES(?,?, ?, ?, ?)");
			preparedStatement.setString(1, uri);
			preparedStatement.setString(2, title);
			preparedStatement.setString(3, name);
			preparedStatement.setString(4, parentPage);
			preparedStatement.setInt(5, columns);
			
			preparedStatement.execute();
			// The first statement is closed here because the variable is then reused, and finally
			// closes only the second one.
			DatabaseConnection.closePreparedStatement(preparedStatement);
			
			preparedStatement = conn.prepareStatement("SELECT `identifier` FROM `pages` WHERE uri = ?");
			preparedStatement.setString(1, uri);
			
			result = preparedStatement.executeQuery();
			// Stays -1 when the select finds no row for this uri; if several rows share the uri,
			// the first one returned is used.
			int identifier = -1;
			if(result.next()) {
				identifier = result.getInt("identifier");
			}

			return new Page(uri, title, name, columns,parentPage, identifier);
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * No ORDER BY, so the array follows whatever order the database returns rows in; an empty
	 * table gives an empty array.
	 */
	public static Page[] getPages() throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;

		try {
			conn = DatabaseConnection.getConnection();

			Vector<Page> pages = new Vector<Page>();

			preparedStatement = conn.prepareStatement("SELECT * FROM `pages`");

			result = preparedStatement.executeQuery();

			while (result.next()) {
				String page_uri = result.getString("uri");
				String page_title = result.getString("title");
				String page_name = result.getString("name");
				int page_columns = result.getInt("columns");
				String page_parentPage = result.getString("parent_page");
				int page_identifier = result.getInt("identifier");

				pages.add(new Page(page_uri, page_title, page_name, page_columns, page_parentPage, page_identifier));
			}

			return pages.toArray(new Page[pages.size()]);

		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Takes the newest `last-updated` among this page's blocks. With no blocks, the result is the
	 * current time from Calendar.getInstance.
	 */
	public Calendar getLastUpdated() throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;

		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("SELECT `last-updated` FROM `textblocks` WHERE page_ref = ? ORDER BY `last-updated` DESC LIMIT 1");
			preparedStatement.setString(1, uri);
			result = preparedStatement.executeQuery();
			Calendar calendar = Calendar.getInstance();
			if(result.next()) {
				Timestamp timestamp = result.getTimestamp("last-updated");
				calendar.setTimeInMillis(timestamp.getTime());
			}
			return calendar;
			
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Writes only the title; changes made through setColumns, setName or setParentPage are not
	 * saved here.
	 */
	public void editPage() throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("UPDATE `pages` SET `title`=? WHERE uri=?");
			preparedStatement.setString(1, title);
			preparedStatement.setString(2, uri);
			preparedStatement.execute();
		} finally {
			
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	}


	/**
	 * Deletes only the `pages` row; no statement is issued against `textblocks`, and the cached
	 * block maps on this object are left as they are.
	 */
	public void deletePage() throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("DELETE FROM `pages` WHERE uri=?");
			preparedStatement.setString(1, uri);
			preparedStatement.execute();
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * 
	 * @return page sorted into folders
	 * @throws SQLException 
	 */
	public static PageFolder getSortedPages() throws SQLException {
		// Each page goes into the folder that the root, named "", returns for the page's folder
		// uri.
		Page[] pages = getPages();
		
		PageFolder folder = new PageFolder("");
		
		for(Page page : pages) {
			String folderUri = page.getFolderUri();
			PageFolder pagesFolder = folder.getFolderByUri(folderUri);
			pagesFolder.add(page);
		}
		
		return folder;
	}
	
	public int getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gives the stored name column, not the last segment of the uri.
	 */
	@Override
	public String getFilename() {
		return getName();
	}

	@Override
	public String getFolderUri() {
		// Lazy compile on first use; afterwards all pages reuse the same Pattern.
		if(REGEX_FILENAME == null) {
			REGEX_FILENAME = Pattern.compile("^.*/([^/]*)$");
		}
		
		// `.*` is greedy, so the match ends at the last slash: "/docs/help/intro" gives "intro",
		// and the method returns "/docs/help/".
		Matcher matcher = REGEX_FILENAME.matcher(uri);
		// With no slash the pattern does not match and filename stays "", so the whole uri is
		// returned; a uri ending in "/" is returned unchanged.
		String filename = "";
		if(matcher.find()) {
			filename = matcher.group(1);
		}
		
		return uri.substring(0, uri.length() - filename.length());
		
	}
}
