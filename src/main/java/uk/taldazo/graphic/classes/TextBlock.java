/*
 * Holds one row of the `textblocks` table: id, key, title, text, column and position. Static
 * methods load a block by id or insert a new one. Instance methods update the text and title, or
 * delete the row by id. Each of them opens its own connection and closes it in finally.
 */
package uk.taldazo.graphic.classes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import uk.taldazo.graphic.database.DatabaseConnection;

public class TextBlock {
	private int id;
	private int column;
	private int position;
	private String text;
	private String key;
	private String title;
	
	public int getId() {
		return id;
	}
	
	public String getText() {
		return text;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Touches no database; Page.getTextBlocks builds blocks with it from query rows.
	 */
	public TextBlock(int id, String text, String key,String title, int column, int position) {
		this.id = id;
		this.text = text;
		this.key = key;
		this.title = title;
		this.column = column;
		this.position = position;
	}
	
	/**
	 * Returns null when no row has this id; the id argument is reused as the new block's id.
	 */
	public static TextBlock getTextBlock(int id) throws SQLException {

		Connection conn = null;
		PreparedStatement preparedStatement = null;
		ResultSet result = null;

		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("SELECT * FROM `textblocks` WHERE id = ?");
			preparedStatement.setInt(1, id);

			result = preparedStatement.executeQuery();

			if (result.next()) {
				String text = result.getString("data");
				String key = result.getString("key");
				String title = result.getString("title");
				int position = result.getInt("position");
				int column = result.getInt("column");

				return new TextBlock(id, text, key, title, column, position);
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
	 * Inserts a block of the page with this uri, written to page_ref.
	 */
	public static TextBlock insertTextBlock(String pageUri, String text, String key,String title, int column, int position) throws SQLException {
		// The id comes from DatabaseConnection.getLastInsertIdInt, read on the same connection
		// right after the insert and before finally closes it.
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("INSERT INTO `textblocks` (`page_ref`, `key`, `title`, `data`, `column`, `position`) VALUES (?, ?, ?, ?, ?, ?)");
			preparedStatement.setString(1, pageUri);
			preparedStatement.setString(2, key);
			preparedStatement.setString(3, title);
			preparedStatement.setString(4, text);
			preparedStatement.setInt(5, column);
			preparedStatement.setInt(6, position);
			
			preparedStatement.execute();
			int id = DatabaseConnection.getLastInsertIdInt(conn);
			
			return new TextBlock(id, text, key, title, column, position);
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Writes only `data` and `title` for the row with this id; a key changed through setKey is not
	 * saved, and column and position cannot be changed.
	 */
	public void editTextBlock() throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("UPDATE `textblocks` SET `data`=?, `title`=? WHERE id=?");
			preparedStatement.setString(1, text);
			preparedStatement.setString(2, title);
			preparedStatement.setInt(3, id);
			
			preparedStatement.execute();
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Removes the row by id only. A Page whose blocks were already loaded still holds this block
	 * in its cached maps.
	 */
	public void deleteTextBlock() throws SQLException {
		Connection conn = null;
		PreparedStatement preparedStatement = null;
		try {
			conn = DatabaseConnection.getConnection();

			preparedStatement = conn.prepareStatement("DELETE FROM `textblocks` WHERE id=?");
			preparedStatement.setInt(1, id);
			preparedStatement.execute();
		} finally {
			DatabaseConnection.closePreparedStatement(preparedStatement);
			DatabaseConnection.closeConnection(conn);
		}
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getColumn() {
		return column;
	}

	public int getPosition() {
		return position;
	}
}
