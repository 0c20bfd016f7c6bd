package uk.taldazo.graphic.classes;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;

/**
 * Tree node. Files are kept in a list, sub-folders are keyed by name, and the parent link is set
 * when a folder is added.
 */
public abstract class Folder<T extends FolderItem> // parameterised class for the items held in the folder
{
	/*
	 * Attributes
	 */
	private Vector<T> files;
	private HashMap<String, Folder> folders;
	private Folder parent;
	private String name;
	
	/**
	 * Constructs a new folder
	 * @param name The name of the folder
	 */
	public Folder(String name)
	{
		this.name = name;
		files = new Vector<T>();
		folders = new HashMap<String, Folder>();
	} // end Folder()
	
	/**
	 * Adds a new folder
	 * @param folder
	 */
	public void add(Folder<T> folder)
	{
		// The parent is set so getFullUri can walk upward. A sub-folder with an existing name
		// replaces the earlier entry.
		folder.setParent(this);
		folders.put(folder.getName(), folder);
	} // end add
	
	/**
	 * Adds a new file
	 * @param file
	 */
	public void add(T file)
	{
		this.files.add(file);
	} // end add
	
	/**
	 * Gets a folder by its uri
	 * @param uri
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Folder<T> getFolderByUri(String uri)
	{
		try {
			// Empty segments are skipped, so "/a//b/" and "a/b" reach the same folder, and an
			// empty uri returns this folder.
			String[] folderArray = uri.split("/");
			
			Folder currentFolder = this;
			for(String currentFolderName : folderArray)
			{
				if(!currentFolderName.equals("")) {
					if(currentFolder.containsFolder(currentFolderName))
					{
						currentFolder = currentFolder.getFolder(currentFolderName);
					}
					else
					{
						// Missing folders are created through this object's runtime class and its
						// public String constructor, so subclasses get sub-folders of their own
						// type.
						Folder newFolder = this.getClass().getConstructor(String.class).newInstance(currentFolderName);
						currentFolder.add(newFolder);
						currentFolder = newFolder;
					} // end if
			    }
			} // end for
			return currentFolder;
		} catch (NoSuchMethodException e) {
		} catch (SecurityException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (InvocationTargetException e) {
		} // end try
		
		// Reached only when that reflective construction fails.
		return null;
	} // end getFolderByUri
	
	/**
	 * Gets a sub-folder
	 * @param foldername The foldername of the folder to be returned
	 * @return
	 */
	public Folder<T> getFolder(String foldername)
	{
		return folders.get(foldername);
	} // end getFolder
	
	/**
	 * Whether folder contains the sub-folder
	 * @param foldername
	 * @return
	 */
	public boolean containsFolder(String foldername)
	{
		return folders.containsKey(foldername);
	}
	
	/**
	 * Gets all folders in the folder
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Folder<T>[] getFolders()
	{
		Vector<Folder> folderVec = new Vector<Folder>();
		folderVec.addAll(folders.values());
		
		Collections.sort(folderVec, new Comparator<Folder>()
		{
			@Override
			public int compare(Folder o1, Folder o2)
			{
				return o1.getName().compareTo(o2.getName());
			} // end compare
		});
		return folderVec.toArray(new Folder[folderVec.size()]);
	} // end getFolders
	
	/**
	 * Gets all folders below the folder, including itself if it is the root
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Folder<T>[] getAllFolders()
	{
		Vector<Folder> folderVec = new Vector<Folder>();
		
		// Only the root adds itself. Recursive calls run on sub-folders that have a parent, so
		// each folder appears once.
		if(getParent() == null)
		{
			folderVec.add(this);
		} // end if		
		
		Folder[] subs;
		for(Folder folder : folders.values())
		{
			folderVec.add(folder);
			subs = folder.getAllFolders();
			for(Folder f : subs)
			{
				folderVec.add(f);
			} // end for
		} // end for
		
		// Sorted by full uri, e.g. "r/" before "r/a/" before "r/a/b/".
		Collections.sort(folderVec, new Comparator<Folder>()
		{
			@Override
			public int compare(Folder o1, Folder o2)
			{
				return o1.getFullUri().compareTo(o2.getFullUri());
			} // end compare
		});
		return folderVec.toArray(new Folder[folderVec.size()]);
	} // end getAllFolders
	
	/**
	 * Gets an array of the files
	 * @return
	 */
	public FolderItem[] getFiles()
	{
		// Sorts the stored list in place, so insertion order is lost after the first call.
		Collections.sort(files, new Comparator<T>()
		{
			@Override
			public int compare(T o1, T o2)
			{
				return o1.getFilename().compareTo(o2.getFilename());
			} // end compare				
		});
		return files.toArray(new FolderItem[files.size()]);
	} // end getFiles
	
	public String getName()
	{
		return name;
	} // end getName
	
	/**
	 * Gets the full uri to the folder
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public String getFullUri()
	{
		Folder parentFolder = getParent();
		// Built from the folder up to the root, e.g. root "r" with child "a" gives "r/a/". The
		// result always ends in "/".
		StringBuffer buffer = new StringBuffer();
		buffer.append(getName() + "/");
		while(parentFolder != null)
		{
			buffer.insert(0, parentFolder.getName() + "/");
			parentFolder = parentFolder.getParent();
		} // end while		
		return buffer.toString();
	} // end getFullUri
	
	@SuppressWarnings("unchecked")
	public Folder getParent()
	{
		return parent;
	} // end getParent
	
	@SuppressWarnings("unchecked")
	public void setParent(Folder parent)
	{
		this.parent = parent;
	} // end setParent
} // end Folder
