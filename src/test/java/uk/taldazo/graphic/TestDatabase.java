package uk.taldazo.graphic;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.imageio.ImageIO;

import uk.taldazo.graphic.database.DatabaseConnection;

/**
 * What the tests share: statements run on the tests' own database, and images made here.
 */
public class TestDatabase
{
	public static void execute(String sql, Object... parameters) throws SQLException
	{
		try(Connection conn = DatabaseConnection.getConnection(); PreparedStatement statement = conn.prepareStatement(sql))
		{
			for(int i = 0; i < parameters.length; i++)
			{
				statement.setObject(i + 1, parameters[i]);
			} // end for
			statement.execute();
		} // end try
	} // end execute
	
	public static void clear(String... tables) throws SQLException
	{
		for(String table : tables)
		{
			execute("DELETE FROM `" + table + "`");
		} // end for
	} // end clear
	
	public static byte[] png(int width, int height) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	} // end png
} // end TestDatabase
