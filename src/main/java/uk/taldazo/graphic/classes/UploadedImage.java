/*
 * Adds pixel width and height to an uploaded file, plus helpers that filter and cast the rows
 * loaded by UploadedFile. Typed lookups cast the result, so a non-image row raises
 * ClassCastException, while a missing row yields null.
 */
package uk.taldazo.graphic.classes;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class UploadedImage extends UploadedFile {

	private int width, height;
	
	public UploadedImage(int id, String uri, String filename,
			String contentType, long filesize, Date added, Date edited,
			int width, int height) {
		super(id, uri, filename, contentType, filesize, added, edited);
		this.width = width;
		this.height = height;
	}

	public static UploadedImage getImage(int id) throws SQLException{
		return getFile(id);
	}
	
	public static UploadedImage getImageByURI(String uri) throws SQLException{
		return getFileByURI(uri);
	}
	
	public static UploadedImage getFile(int id) throws SQLException{
		return (UploadedImage) UploadedFile.getFile(id);		
	}
	
	public static UploadedImage getFileByURI(String uri) throws SQLException{
		return (UploadedImage) UploadedFile.getFileByURI(uri);	
	}
	
	/**
	 * Loads every file and keeps only those built as UploadedImage.
	 */
	public static UploadedImage[] getImages() throws SQLException{
		UploadedFile[] files = UploadedFile.getFiles();
		Vector<UploadedImage> images = new Vector<UploadedImage>();
		for(UploadedFile file : files){
			if(file.isImage()){
				images.add((UploadedImage)file);
			}
		}
		return images.toArray(new UploadedImage[images.size()]);
	}
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	/**
	 * Picks images whose uri starts with "/slideshow/" and prefixes "/uploads", so
	 * "/slideshow/a.jpg" becomes "/uploads/slideshow/a.jpg". Results are sorted alphabetically.
	 */
	public static String[] getUploadedImagesForSlideshow() throws SQLException{
		UploadedImage[] images = getImages();
		Vector<String> slideShowSrc = new Vector<String>();
		for(UploadedImage img : images){
			if(img.getUri().matches("^/slideshow/.*$")){
				slideShowSrc.add("/uploads"+img.getUri());
			}
		}
		Collections.sort(slideShowSrc);
		return slideShowSrc.toArray(new String[slideShowSrc.size()]);	
	}
	
	/**
	 * Reads the content bytes, which clears the cached stream, and decodes them.
	 */
	public Image getImage() throws IOException, SQLException{
		return getImageFromData(getBytes());
	}
	
	/**
	 * The AWT toolkit may load the image asynchronously, which is why insertFile polls for its
	 * dimensions.
	 */
	public static Image getImageFromData(byte[] data){
		return Toolkit.getDefaultToolkit().createImage(data);
	}
	
	public static boolean isContentTypeImage(String contentType){
		return contentType.matches("^image/.*$");
	}
	
}
