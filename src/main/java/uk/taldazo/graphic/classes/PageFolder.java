/*
 * Narrows the arrays returned by Folder<Page> to PageFolder and Page by casting each element, so
 * callers of the tree built by Page.getSortedPages need no casts.
 */
package uk.taldazo.graphic.classes;

public class PageFolder extends Folder<Page>{
	
	public PageFolder(String foldername) {
		super(foldername);
	}

	@Override
	public PageFolder getFolderByUri(String uri) {
		return (PageFolder) super.getFolderByUri(uri);
	}
	
	public Page[] getFiles() {
		return convert(super.getFiles());
	}
	
	public PageFolder[] getFolders() {
		return convert(super.getFolders());
	}
	
	public PageFolder[] getAllFolders() {
		return convert(super.getAllFolders());
	}
	
	/**
	 * Any element that is not a PageFolder makes the cast throw ClassCastException.
	 */
	private PageFolder[] convert(Folder<Page>[] allFolders) {
		PageFolder[] converted = new PageFolder[allFolders.length];
		for(int i =0; i < converted.length; i++) {
			converted[i] = (PageFolder) allFolders[i];
		}
		return converted;
	}
	
	private Page[] convert(FolderItem[] allFiles) {
		Page[] converted = new Page[allFiles.length];
		for(int i =0; i < converted.length; i++) {
			converted[i] = (Page) allFiles[i];
		}
		return converted;
	}

}
