package uk.taldazo.graphic.classes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import uk.taldazo.graphic.database.DatabaseConnection;

/**
 * Row of the errors table. The setters change only this object until editError writes it back.
 */
public class Error
{
	private int id;
	private String message;
	private Timestamp timestamp;
	
	public Error(int id, String message, Timestamp timestamp)
	{
		this.id = id;
		this.message = message;
		this.timestamp = timestamp;
	} // end Error
	
	public int getId()
	{
		return id;
	} // end getId
	
	public String getMessage()
	{
		return message;
	} // end getMessage
	
	public Timestamp getTimestamp()
	{
		return timestamp;
	} // end getTimestamp
	
	public void setId(int id)
	{
		this.id = id;
	} // end setId
	
	public void setMessage(String message)
	{
		this.message = message;
	} // end setMessage
	
	public void setTimestamp(Timestamp timestamp)
	{
		this.timestamp = timestamp;
	} // end setTimestamp
	
	/**
	 * Returns null when no row has this id. The id in the result is the argument, not a value read
	 * from the row.
	 */
	public static Error getError(int id) throws SQLException
	{
		Error error = null;

		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;
		
		try
		{
			// get connection, prepare statement, set parameters and execute query
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn.prepareStatement("SELECT * FROM `errors` WHERE id = ?");
			preparedStatement.setInt(1, id);
			result = preparedStatement.executeQuery();
			
			// check that there is a result
			if(!result.next())
			{
				return null;
			} // end if
			
			// get attributes
			String message = result.getString("message");
			Timestamp timestamp = result.getTimestamp("timestamp");
					
			// create error
			error = new Error(id, message, timestamp);
		} finally
		{
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeResultSet(result);
			DatabaseConnection.closeConnection(conn);			
		} // end finally
		
		return error;
	} // end getError
	
	/**
	 * Stores the message with the current time and returns an Error carrying the id the database
	 * assigned.
	 */
	public static Error insertError(String message) throws SQLException
	{
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		
		try
		{
			// get connection, prepare statement, set parameters and execute query
			conn = DatabaseConnection.getConnection();
			// Columns are filled by position as id, message and timestamp. NULL for the id lets
			// the database generate it.
			preparedStatement = conn.prepareStatement("INSERT INTO `errors` VALUES(NULL, ?, ?)");
			preparedStatement.setString(1, message);
			// The time is built here so the returned object holds the value that was sent.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			preparedStatement.setTimestamp(2, timestamp);
			// The id lookup that follows must use this same connection, since the last insert id
			// is kept per connection.
			preparedStatement.execute();
			
			// get inserted id
			int id = DatabaseConnection.getLastInsertIdInt(conn); 
			
			return new Error(id, message, timestamp);							
		} finally
		{
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	} // end insertError
	
	/**
	 * Writes the current message and timestamp to the row with this id. If no row matches, nothing
	 * changes and no error is raised.
	 */
	public void editError() throws SQLException
	{		
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		
		try
		{
			// get connection, prepare statement, set parameters and execute query
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("UPDATE `errors` SET `message`=? WHERE id=?");
			preparedStatement.setString(1, message);
			preparedStatement.setInt(2, id);
			preparedStatement.execute();
			DatabaseConnection.closePreparedStatement(preparedStatement);
			
			preparedStatement = conn.prepareStatement("UPDATE `errors` SET `timestamp`=? WHERE id=?");
			preparedStatement.setTimestamp(1, timestamp);
			preparedStatement.setInt(2, id);
			preparedStatement.execute();
		} finally
		{
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	} // end editError
	
	/**
	 * Removes the row with this id. An id with no row deletes nothing, and this object keeps its
	 * fields.
	 */
	public void deleteError() throws SQLException
	{
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		
		try
		{
			// get connection, prepare statement, set parameters and execute query
			conn = DatabaseConnection.getConnection();
			preparedStatement = conn.prepareStatement("DELETE FROM `errors` WHERE id=?");
			preparedStatement.setInt(1, id);
			preparedStatement.execute();
		} finally
		{
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		} // end finally
	} // end deleteError
} // end Error
