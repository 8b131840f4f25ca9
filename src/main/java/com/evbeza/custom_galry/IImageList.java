package com.evbeza.custom_galry;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Parcelable;

import java.io.IOException;
import java.util.HashMap;

/**
 * 
 * An interface for getting the 
 * metadata for a list of images.
 */
public interface IImageList extends Parcelable {
	
	/* Methods to get "ImageDetail" objects (contains details about 
	 * an image) and counts of already loaded images */
	
	/**
	 * The total number of objects in the list.
	 * 
	 * @return the total number of objects in the list
	 */
	int getCount();
	
	/**
	 * Returns if the list is empty.
	 * 
	 * @return true if the list contains no items
	 */
	boolean isEmpty();
	
	/**
	 * Returns the bucket ids as a string-to-string map; because it is a HashMap, callers must not
	 * rely on any iteration order.
	 */
	HashMap<String,String> getBucketIds();
	
	/**
	 * Returns the index of the given image in the list.
	 * 
	 * @param image the image whose index is desired
	 * @return the index of the given image, or -1 if the image was not found
	 */
	int getImageIndex(IImage image);
	
	/**
	 * Returns the raw image specified by the uri.
	 * 
	 * @param uri the uri of the image (to find images by uri)
	 * @return the image with the corresponding uri
	 */
	IImage getImageForUri(Uri uri);
	
	/**
	 * Returns the raw image at the specified index.
	 * 
	 * @param index the index of the desired image
	 * @return the image at the index
	 */
	IImage getImageAt(int index);
	
	/**
	 * Checks if the thumbnail image for a raw image exists 
	 * and creates it if it does not already exist.
	 * 
	 * @param index the index of the desired thumbnail
	 * @throws IOException 
	 */
	public void checkThumbnail(int index) throws IOException;
	
	
	/* Methods for changing the image list. */
	
	/**
	 * Removes an image from the list and deletes the associated thumbnail file.
	 * 
	 * @param rImage the raw image to change
	 */
	public boolean removeImage(IImage rImage);
	
	/**
	 * Removes an image from the list and deletes the associated thumbnail file.
	 * 
	 * @param index the index of the image to change
	 */
	public boolean removeImageAt(int index);
	
	
	/**
	 * Opens the image list and cursor if possible.
	 * 
	 * @param cr content resolver for doing database lookups
	 */
	void open(ContentResolver cr);
	
	/**
	 * Deactivates the image list and cursor that are currently held.
	 */
	public void deactivate();
	
	/**
	 * Closes the image list and cursor, if they are currently open.
	 */
	void close();
}
