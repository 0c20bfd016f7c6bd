package uk.taldazo.graphic.classes;

/**
 * Folder of UploadedFile items whose accessors return the narrower types.
 */
public class FileFolder extends Folder<UploadedFile>
{
	public FileFolder(String foldername)
	{
		super(foldername);
	} // end FileFolder
	
	@Override
	public FileFolder getFolderByUri(String uri)
	{
		// The cast holds for folders created by lookup, since getFolderByUri builds them with this
		// object's own class.
		return (FileFolder)super.getFolderByUri(uri);
	}
	
	@Override
	public UploadedFile[] getFiles()
	{
		return convert(super.getFiles());
	} // end getFiles
	
	@Override
	public FileFolder[] getFolders()
	{
		return convert(super.getFolders());
	} // end getFolders
	
	@Override
	public FileFolder[] getAllFolders()
	{
		return convert(super.getAllFolders());
	} // end getAllFolders()
	
	/**
	 * Converts an array to the correct type
	 * @param allFolders
	 * @return
	 */
	private FileFolder[] convert(Folder<UploadedFile>[] allFolders) 
	{
		// Every sub-folder must be a FileFolder or the cast throws ClassCastException. An empty
		// array gives an empty result.
		FileFolder[] converted = new FileFolder[allFolders.length];
		for(int i=0; i<converted.length; i++)
		{
			converted[i] = (FileFolder)allFolders[i];
		} // end for
		return converted;
	} // end convert
	
	/**
	 * Converts an array to the correct type
	 * @param allFiles
	 * @return 
	 */
	private UploadedFile[] convert(FolderItem[] allFiles) 
	{
		UploadedFile[] converted = new UploadedFile[allFiles.length];
		for(int i=0; i<converted.length; i++)
		{
			converted[i] = (UploadedFile)allFiles[i];
		} // end for
		return converted;
	} // end convert
} // end FileFolder
