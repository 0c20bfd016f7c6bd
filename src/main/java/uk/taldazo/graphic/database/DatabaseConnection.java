package uk.taldazo.graphic.database;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens and closes the connections to the MariaDB database named by the url, user and password
 * in database.properties on the classpath.
 */
public class DatabaseConnection
{
	private static Properties settings;
	
	/**
	 * Opens a new connection; the caller closes it with closeConnection.
	 */
	public static Connection getConnection() throws SQLException
	{
		Properties settings = getSettings();
		return DriverManager.getConnection(settings.getProperty("url"), settings.getProperty("user"), settings.getProperty("password"));
	} // end getConnection
	
	/**
	 * Reads database.properties on first use; only this, not the connecting, is done one thread
	 * at a time.
	 */
	private static synchronized Properties getSettings() throws SQLException
	{
		if(settings == null)
		{
			Properties loaded = new Properties();
			try(InputStream in = DatabaseConnection.class.getResourceAsStream("/database.properties"))
			{
				loaded.load(in);
			} catch(IOException e)
			{
				throw new SQLException("database.properties could not be read", e);
			} // end try
			settings = loaded;
		} // end if
		return settings;
	} // end getSettings
	
	/**
	 * Returns the id that the last insert on this connection generated.
	 */
	public static int getLastInsertIdInt(Connection conn) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		ResultSet result = null;
		
		try
		{
			preparedStatement = conn.prepareStatement("SELECT LAST_INSERT_ID()");
			result = preparedStatement.executeQuery();
			result.next();
			return result.getInt(1);
		} finally
		{
			closeResultSet(result);
			closePreparedStatement(preparedStatement);
		} // end finally
	} // end getLastInsertIdInt
	
	public static void closeConnection(Connection conn)
	{
		try
		{
			if(conn != null)
			{
				conn.close();
			} // end if
		} catch(SQLException e)
		{
		} // end try
	} // end closeConnection
	
	public static void closePreparedStatement(PreparedStatement preparedStatement)
	{
		try
		{
			if(preparedStatement != null)
			{
				preparedStatement.close();
			} // end if
		} catch(SQLException e)
		{
		} // end try
	} // end closePreparedStatement
	
	public static void closeResultSet(ResultSet result)
	{
		try
		{
			if(result != null)
			{
				result.close();
			} // end if
		} catch(SQLException e)
		{
		} // end try
	} // end closeResultSet
} // end DatabaseConnection
