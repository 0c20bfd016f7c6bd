/*
 * Contract for items a Folder holds, sorted there by getFilename.
 */
package uk.taldazo.graphic.classes;

public interface FolderItem 
{
	public String getFilename();
	public String getFolderUri();
} // end FolderItem
