/*
 * Maps rows of the news_items table to NewsItem objects and writes them back through JDBC. Static
 * methods read rows (all of them, the three newest, or one by id) or insert a new one, while
 * instance methods save the object's current fields to the row with the same id or delete that
 * row. Each method takes its own connection from DatabaseConnection and closes its statement,
 * result set and connection in a finally block, so no connection is shared between calls. The
 * setters only change the object in memory, so editNewsItem must be called afterwards to store the
 * changes.
 */
package uk.taldazo.graphic.classes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import uk.taldazo.graphic.database.DatabaseConnection;

public class NewsItem
{
	/**
	 * Primary key of the row; editNewsItem and delete match on it, so calling setId first makes
	 * them act on a different row.
	 */
	private int id;
	private String text;
	/**
	 * Set to the insertion time by insertNewsItem; editNewsItem stores whatever value this holds
	 * when it runs.
	 */
	private Timestamp timestamp;
	private String headline;
	
	public NewsItem(int id, String text, Timestamp timestamp, String headline)
	{
		this.id = id;
		this.text = text;
		this.timestamp = timestamp;
		this.headline = headline;
	} // end NewsItem
	
	public int getId()
	{
		return id;
	} // end getId

	public String getText()
	{
		return text;
	} // end getText

	public Timestamp getTimestamp()
	{
		return timestamp;
	} // end getTimestamp
	
	public String getHeadline()
	{
		return headline;
	}
	
	public void setId(int id)
	{
		this.id = id;
	} // end setId
	
	public void setText(String text)
	{
		this.text = text;
	} // end setText
	
	public void setTimestamp(Timestamp timestamp)
	{
		this.timestamp = timestamp;
	} // end setTimestamp
	
	public void setHeadline(String headline)
	{
		this.headline = headline;
	} // end setHeadline
	
	/**
	 * The query has no ORDER BY, so the list keeps whatever order the database returns; an empty
	 * table gives an empty list, not null.
	 */
	public static List<NewsItem> listNewsItems() throws SQLException
	{
		Connection conn = null;		
		ResultSet result = null;
		PreparedStatement preparedStatement = null;
		
		try
		{
			conn = DatabaseConnection.getConnection();
			
			// get newsItems
			preparedStatement = conn.prepareStatement("SELECT * FROM `news_items`");
			result = preparedStatement.executeQuery();
			
			List<NewsItem> newsItems = new ArrayList<NewsItem>();
			
			// add news items
			while(result.next())
			{
				int id = result.getInt("id");
				String text = result.getString("text");
				Timestamp timestamp = result.getTimestamp("timestamp");
				String headline = result.getString("headline");
				
				newsItems.add(new NewsItem(id, text, timestamp, headline));
			} // end while
			
			return newsItems;
		} finally
		{
			DatabaseConnection.closeConnection(conn);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closePreparedStatement(preparedStatement);
		} // end finally
	} // end listNewsItems
	
	/**
	 * The query sorts newest first and keeps at most three rows, so a table with five items gives
	 * the three latest timestamps and a table with two gives both.
	 */
	public static List<NewsItem> listRecentNewsItems() throws SQLException
	{
		Connection conn = null;		
		ResultSet result = null;
		PreparedStatement preparedStatement = null;
		
		try
		{
			conn = DatabaseConnection.getConnection();
			
			// get newsItems
			preparedStatement = conn.prepareStatement("SELECT * FROM `news_items` ORDER BY timestamp DESC LIMIT 3");
			result = preparedStatement.executeQuery();
			
			List<NewsItem> newsItems = new ArrayList<NewsItem>();
			
			// add news items
			while(result.next())
			{
				int id = result.getInt("id");
				String text = result.getString("text");
				Timestamp timestamp = result.getTimestamp("timestamp");
				String headline = result.getString("headline");
				
				newsItems.add(new NewsItem(id, text, timestamp, headline));
			} // end while
			
			return newsItems;
		} finally
		{
			DatabaseConnection.closeConnection(conn);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closePreparedStatement(preparedStatement);
		} // end finally
	} // end listRecentNewsItems
	
	/**
	 * Returns null when no row has this id; the id argument is reused for the object instead of
	 * being read back from the row.
	 */
	public static NewsItem getNewsItem(int id) throws SQLException
	{
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;
		
		try
		{
			// get connection, prepare statement, set parameters and execute query
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn.prepareStatement("SELECT * FROM `news_items` WHERE id = ?");
			preparedStatement.setInt(1, id);
			result = preparedStatement.executeQuery();
			
			// check that there is a result
			if(!result.next())
			{
				return null;
			} // end if
			
			// get attributes
			String text = result.getString("text");
			Timestamp timestamp = result.getTimestamp("timestamp");
			String headline = result.getString("headline");
									
			// create news item
			return new NewsItem(id, text, timestamp, headline);
		} finally
		{
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);			
		} // end finally
	} // end getNewsItem
	
	/**
	 * The VALUES list relies on the table's column order being id, text, timestamp, headline, with
	 * NULL letting the database assign the id.
	 */
	public static NewsItem insertNewsItem(String text, String headline) throws SQLException
	{
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		
		try
		{
			// get connection, prepare statement, set parameters and execute query
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn.prepareStatement("INSERT INTO `news_items` VALUES(NULL, ?, ?, ?)");
			preparedStatement.setString(1, text);
			// The timestamp is made here rather than by the database, so the stored row and the
			// returned object hold the same value.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			preparedStatement.setTimestamp(2, timestamp);
			preparedStatement.setString(3, headline);
			preparedStatement.execute();
			
			// get inserted id
			int id = DatabaseConnection.getLastInsertIdInt(conn); 
			
			return new NewsItem(id, text, timestamp, headline);							
		} finally
		{
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	} // end insertNewsItem
	
	/**
	 * Runs three separate UPDATEs on one connection, one each for text, timestamp and headline; if
	 * a later one throws, nothing in this method undoes the earlier ones.
	 */
	public void editNewsItem() throws SQLException
	{		
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		
		try
		{
			// get connection, prepare statement, set parameters and execute query
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("UPDATE `news_items` SET `text`=? WHERE id=?");
			preparedStatement.setString(1, text);
			preparedStatement.setInt(2, id);
			preparedStatement.execute();
			// Closed before the variable is reused, because the finally block only sees the last
			// statement and would otherwise leave this one open.
			DatabaseConnection.closePreparedStatement(preparedStatement);
			
			preparedStatement = conn.prepareStatement("UPDATE `news_items` SET `timestamp`=? WHERE id=?");
			preparedStatement.setTimestamp(1, timestamp);
			preparedStatement.setInt(2, id);
			preparedStatement.execute();
			DatabaseConnection.closePreparedStatement(preparedStatement);
			
			preparedStatement = conn.prepareStatement("UPDATE `news_items` SET `headline`=? WHERE id=?");
			preparedStatement.setString(1, headline);
			preparedStatement.setInt(2, id);
			preparedStatement.execute();
		} finally
		{
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	} // end editNewsItem
	
	/**
	 * Deletes this news item from the database
	 * @throws SQLException
	 */
	public void delete() throws SQLException
	{
		// The object keeps its fields after the row is removed, so calling editNewsItem on it
		// afterwards matches no row.
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		
		try
		{
			// get connection, prepare statement, set parameters and execute query
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn.prepareStatement("DELETE FROM `news_items` WHERE id=?");
			preparedStatement.setInt(1, id);
			preparedStatement.execute();
		} finally
		{
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		} // end finally
	} // end delete
} // end NewsItem
