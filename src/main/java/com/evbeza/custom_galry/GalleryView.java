/*
 * Drives a photo picker over the MediaStore external image table, with a list of albums, a grid of
 * photos from the chosen album, and a horizontal strip of the photos picked so far. The
 * constructor looks up the views and builds the album list, which includes a synthetic first entry
 * covering every image. It then preselects an album and fills the grid with all photos. Tapping an
 * album refills the grid through fillGallery, tapping a grid photo appends its path to the strip
 * adapter and may end the activity at once, and tapping a strip item removes it. Picks leave as
 * the strip's path list, both in an Intent extra and in Launch.photos, while the outer imageUrls
 * and mAlbumsList fields are shared by the adapters and listeners.
 */
package com.evbeza.custom_galry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.evbeza.Launch;
import com.evbeza.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class GalleryView implements View.OnClickListener {
	/**
	 * Only created in the constructor and cleared by refresh in this class.
	 */
	public ArrayList<String> mArrayUrl;

	private LinearLayout mView;

	private ImageView mImageNext;

	public HListView mViewBottom;
	private LinearLayout mLinearBottom;

	public HListView mHListView;
	private LinearLayout mLinearLayoutNext;
	private SubAlbumAdapter mAdapter;

	private GridView mGridView;

	/**
	 * Upper bound on how many paths the strip adapter's addElements accepts; set from the
	 * constructor argument.
	 */
	private int mMaxPhotoSelection;

	/**
	 * Reset to -1 by refresh; -1 means no album index is recorded.
	 */
	private int selectedAlbumIndex = -1;
	/**
	 * When false, AlbumAdapter binds rows without starting a thumbnail load; album clicks clear
	 * it, while scroll-state changes and newly inflated rows set it again.
	 */
	boolean loadImages;
	private GalleryActivity galleryActivity;
	public ListView listView;
	public AlbumAdapter albumAdapter;

	private boolean isAlbumView;
	private boolean isForMultiSelection;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Albums built by fillAlbums, one per distinct display name, sorted by name; AlbumAdapter
	 * holds this same list object, so selection flags set here show up after notifyDataSetChanged.
	 */
	public ArrayList<Album> mAlbumsList;
	/**
	 * Paths shown in the grid; fillGallery replaces this list, and GridAdapter reads this field
	 * rather than its own field for its count and images.
	 */
	public ArrayList<String> imageUrls;
	private GridAdapter gridAdapter;
	public static final int IMG_MAX_SIZE_MDPI = 400;

	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	private boolean mIsfilmstrip;
	public static final int IMG_MAX_SIZE = 1000;
	/**
	 * Fewest strip photos accepted before a filmstrip pick finishes the activity.
	 */
	private int MIN_IMAGE = 3;

	public GalleryView(Context context, LinearLayout view,
			HListView horizontalList, LinearLayout linearLayoutNext,
			int maxPhotoSelection, boolean isfilmstrip, Intent intent) {
		this.intent = intent;
		// Overwritten from maxPhotoSelection a few lines below.
		this.mMaxPhotoSelection = 5;
		this.MIN_IMAGE = 3;

		mArrayUrl = new ArrayList<String>();
		this.selectedAlbumIndex = -1;
		loadImages = true;
		this.mLinearLayoutNext = linearLayoutNext;
		mMaxPhotoSelection = maxPhotoSelection;
		mView = view;
		mViewBottom = horizontalList;
		// The context must be a GalleryActivity or this cast throws; the activity is later used
		// for managedQuery, setResult and finish.
		galleryActivity = (GalleryActivity) context;
		mIsfilmstrip = isfilmstrip;
		imageLoader = ImageLoader.getInstance();
		listView = (ListView) mView.findViewById(R.id.listViewImage);
		textViewEmpty = (TextView) mView
				.findViewById(R.id.textview_no_gallery_image);

		// Stub and empty-URI placeholders use the platform gallery icon, and decoded images are
		// also cached on disk.
		options = new DisplayImageOptions.Builder()

		.showStubImage(android.R.drawable.ic_menu_gallery)
				.showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
				.cacheOnDisc(true).build();

		mHListView = (HListView) mViewBottom.findViewById(R.id.hListView1);
		mHListView.setHeaderDividersEnabled(true);
		mHListView.setFooterDividersEnabled(true);

		mGridView = (GridView) mView.findViewById(R.id.gridGallery);

		mLinearBottom = (LinearLayout) mViewBottom
				.findViewById(R.id.linearBottom);

		mImageNext = (ImageView) mLinearLayoutNext.findViewById(R.id.imageDone1);
		// Must run after the list, grid and empty-text lookups above, because fillAlbums
		// preselects an album and fills the grid through fillAlbumFirst.
		fillAlbums();
		// Created after fillAlbums so it wraps the filled list; the scroll posted by
		// fillAlbumFirst runs later, once this adapter is attached.
		albumAdapter = new AlbumAdapter(mView.getContext(), mAlbumsList);
		// Starts empty; grid taps append paths to it.
		mAdapter = new SubAlbumAdapter(context, new ArrayList<String>());
		mHListView.setAdapter(mAdapter);
		mImageNext.setOnClickListener(new DoneClickListener(context));
		listView.setAdapter(albumAdapter);
		listView.setOnItemClickListener(new AlbumItemClickListener());
		listView.setOnScrollListener(new ListScrollListener());
		mGridView.setOnItemClickListener(new GalleryItemClickListener(context));
	}

	/**
	 * Type 1 shows every image on the device and type 2 only images whose BUCKET_ID equals id; any
	 * other type changes nothing. Both paths give the grid a new GridAdapter and hide it behind
	 * the empty text when no path remains.
	 */
	private void fillGallery(String id, int type) {
		if (type == 1) {
			imageUrls = new ArrayList<String>();
			imageUrls = getGalleryPhotos();
			textViewEmpty.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);

			gridAdapter = new GridAdapter(mView.getContext(), imageUrls);
			mGridView.setAdapter(gridAdapter);

			if (imageUrls == null || imageUrls.size() <= 0) {
				textViewEmpty.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.INVISIBLE);

			}

		}
		if (type == 2) {
			String[] projection = new String[] {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID
			};

			Context context = mView.getContext();

			// Newest first by DATE_TAKEN; only the path column is read from each row.
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					MediaStore.Images.Media.BUCKET_ID + "=?",
					new String[] { id },
					MediaStore.Images.Media.DATE_TAKEN + " DESC");

			imageUrls = new ArrayList<String>();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				int colimageUrlIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				// Appends to imageUrls, so the list must be reset before this loop.
				checkCorruptImages(cursor, colimageUrlIndex);

			}
			cursor.close();
			textViewEmpty.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);

			gridAdapter = new GridAdapter(mView.getContext(), imageUrls);
			mGridView.setAdapter(gridAdapter);

			if (imageUrls == null || imageUrls.size() <= 0) {
				textViewEmpty.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.INVISIBLE);

			}

		}
	}

	/**
	 * Shown in place of the grid when the chosen album yields no paths.
	 */
	private TextView textViewEmpty;

	// Adds the image path only if the file is not empty.
	private void checkCorruptImages(Cursor cursor, int colimageUrlIndex) {

		// File.length() is 0 both for empty files and for paths that do not exist, so missing
		// files are dropped too.
		File file = new File(cursor.getString(colimageUrlIndex));
		if (file.length() != 0) {
			imageUrls.add(cursor.getString(colimageUrlIndex));
		}
	}

	/**
	 * Builds mAlbumsList from one query over all images sorted newest first, keeping the first row
	 * seen for each display name, so each album's cover is its newest image. Example: rows in
	 * buckets A, B, A give two albums, with A taking the first row's path and B the second's.
	 * Albums are keyed by name, not bucket id, so two buckets with the same display name collapse
	 * into one.
	 */
	private void fillAlbums() {
		isAlbumView = true;
		mAlbumsList = new ArrayList<Album>();
		String[] projection = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,

				MediaStore.Images.Media.BUCKET_ID };
		Context context = mView.getContext();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null,
				MediaStore.Images.Media.DATE_TAKEN + " DESC ");

		// Holds album names already added; add returns false for a repeat, which skips that row.
		HashSet albumId = new HashSet();
		for (int i = 0; i < cursor.getCount(); i++) {
			Album album = new Album();
			// Only on the first row, a synthetic album named first with id first_id is added for
			// the all-images view.
			if (i == 0) {
				try {
					String sortOrder = MediaStore.Images.Media._ID;
					String[] projections = { MediaStore.Images.Media.DATA,
							MediaStore.Images.Media._ID };
					// Sorted by _ID ascending; the same Album object is updated on every row, so
					// its cover ends as the path of the highest _ID, and the name set lets it be
					// added only once.
					Cursor cursors = galleryActivity.managedQuery(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							projections, null, null, sortOrder);

					if (cursors != null && cursors.getCount() > 0) {
						while (cursors.moveToNext()) {
							int colimageUrlIndex = cursors
									.getColumnIndex(MediaStore.Images.Media.DATA);
							int colAlbumNameIndex = cursors
									.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
							int colAlbumIdIndex = cursors
									.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
							int colImageIdIndex = cursors
									.getColumnIndex(MediaStore.Images.Media._ID);

							String albumName0 = "first";
							album.setAlbumName(albumName0);
							album.setImageUrl(cursors.getString(colimageUrlIndex));
							album.albumId = "first_id";
							if (albumId.add(albumName0)) {
								mAlbumsList.add(album);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			{
				album = new Album();
				cursor.moveToPosition(i);
				int colimageUrlIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				int colAlbumNameIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int colAlbumIdIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
				int colImageIdIndex = cursor
						.getColumnIndex(MediaStore.Images.Media._ID);
				String albumName = cursor.getString(colAlbumNameIndex);
				// A null display name becomes an empty string, which also keeps the comparator's
				// compareToIgnoreCase from receiving null.
				if (albumName == null) {
					albumName = "";
				}
				album.setAlbumName(albumName);
				album.setImageUrl(cursor.getString(colimageUrlIndex));
				album.albumId = cursor.getString(colAlbumIdIndex);
				if (albumId.add(albumName)) {
					mAlbumsList.add(album);
				}
			}
		}
		cursor.close();
		if (mAlbumsList.size() > 0) {
			Collections.sort(mAlbumsList, new AlbumNameComparator());
		}
		// Runs after sorting so the index it picks matches the order the list shows.
		fillAlbumFirst();
	}

	/**
	 * Clears the picked-URL list and the bottom layout's children; the strip adapter's own list is
	 * left as it is.
	 */
	public void refresh() {
		if (mArrayUrl != null) {
			mArrayUrl.clear();
			selectedAlbumIndex = -1;
		}
		if (mLinearBottom != null) {
			mLinearBottom.removeAllViews();
		}
	}

	/**
	 * Needs more than six selected paths, so exactly six takes the toast branch. In onPostExecute
	 * the result is set again as RESULT_OK with no data before finishing.
	 */
	private void asynchronousTask() {
		new AsyncTask<String, Void, String>() {

			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... arg0) {
				if (mAdapter.selectedImages.size() > 6) {
					Intent intent = new Intent();
					intent.putExtra("multipleimages", mAdapter.selectedImages);
					galleryActivity.setResult(Activity.RESULT_OK, intent);
					galleryActivity.finish();
				} else {
					Toast.makeText(galleryActivity, "Please select 6 images",
							Toast.LENGTH_SHORT).show();

				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				onSelectionFinished(result);
			}

			protected void onSelectionFinished(String result) {

				try {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					galleryActivity.setResult(Activity.RESULT_OK);
					galleryActivity.finish();
				} catch (Exception e) {

				}

			}
		}.execute();

	}

	private Intent intent;

	/**
	 * Only warns when no grid has been built yet; otherwise it does nothing.
	 */
	public void onDone(View view) {
		if (gridAdapter == null) {
			Toast.makeText(mView.getContext(), "Select Photos from a Album first.",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void addElements(String thumbResourceID) {

		mAdapter.addElements(thumbResourceID);

	}

	/**
	 * Removes by strip position, then passes the new count to the activity's onPhotoSelection.
	 */
	private void removeElements(int thumbResourceID) {
		mAdapter.remove(thumbResourceID);
		mAdapter.notifyDataSetChanged();
		galleryActivity.onPhotoSelection(mAdapter.getCount());
	}

	/**
	 * Adapter for the strip of picked paths; it uses the list passed in directly, and each row
	 * removes its own entry when clicked.
	 */
	public class SubAlbumAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		ArrayList<String> selectedImages = new ArrayList<String>();

		public SubAlbumAdapter(Context context, ArrayList<String> arrayList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			selectedImages = new ArrayList<String>();
			this.selectedImages = arrayList;
		}

		/**
		 * Appends only while the count is below mMaxPhotoSelection; with a cap of 5, the sixth add
		 * shows the toast and leaves the list unchanged.
		 */
		private void addElements(String thumbResourceID) {
			if (selectedImages.size() < mMaxPhotoSelection) {
				selectedImages.add(thumbResourceID);
				notifyDataSetChanged();
			} else {
				Toast.makeText(context,
						"Maximum " + mMaxPhotoSelection
								+ " photo can be selected.", Toast.LENGTH_SHORT)
						.show();
			}
		}

		/**
		 * Same as addElements, with a fixed cap of one.
		 */
		private void addElements1(String thumbResourceID) {
			if (selectedImages.size() < 1) {
				selectedImages.add(thumbResourceID);
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, "Maximum 1 photo can be selected.",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Same as addElements, with a fixed cap of four.
		 */
		private void addElements2(String thumbResourceID) {
			if (selectedImages.size() < 4) {
				selectedImages.add(thumbResourceID);
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, "Maximum 4 photo can be selected.",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * position is the index captured when the row was bound; notifying rebinds the rows so
		 * later rows pick up their shifted indexes.
		 */
		private void remove(int position) {
			selectedImages.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return selectedImages.size();
		}

		@Override
		public String getItem(int arg0) {
			return selectedImages.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.grid_collage_test_item_1, null);

			}
			ImageView hListViewImage = (ImageView) convertView
					.findViewById(R.id.image);
			imageLoader.displayImage("file://" + selectedImages.get(position),
					hListViewImage, options, new SubAlbumImageListener());
			// A new listener on each bind keeps the click tied to this row's current position
			// after recycling.
			convertView.setOnClickListener(new SubAlbumItemClickListener(
					position));

			return convertView;
		}

		class SubAlbumItemClickListener implements View.OnClickListener {

			private final int position;

			SubAlbumItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				removeElements(position);
			}
		}

		class SubAlbumImageListener extends SimpleImageLoadingListener {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

			}

		}
	}

	/**
	 * Plain holder read by the adapters; albumId is first_id for the synthetic all-images album
	 * and a BUCKET_ID otherwise.
	 */
	public class Album {
		private String albumName;
		private String imageUrl;
		public String albumId;
		private boolean selected;

		public void setAlbumName(String albumName) {
			this.albumName = albumName;
		}

		public String getAlbumName() {
			return this.albumName;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return this.imageUrl;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * Keeps the list it is given, not a copy, because refreshAlbumListSelection changes flags on
	 * mAlbumsList and then only calls notifyDataSetChanged.
	 */
	public class AlbumAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		ArrayList<Album> albums;

		public AlbumAdapter(Context context, ArrayList<Album> arrayList) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);

			this.albums = new ArrayList<Album>();
			this.albums = arrayList;
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Album getItem(int arg0) {
			return albums.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.grid_collage_row_album_item, null);
				// A freshly inflated row has no thumbnail, so loading is turned back on for it.
				loadImages = true;

			}

			ImageView imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			TextView txtView = (TextView) convertView.findViewById(R.id.albumName);
			// The selected album gets the primary color and every other row white, so recycled
			// rows never keep an old highlight.
			if (albums.get(position).isSelected()) {
				convertView.setBackgroundResource(R.color.colorPrimary);
			} else {
				convertView.setBackgroundResource(R.color.white);
			}
			// Skipped right after an album click, so the rebind from notifyDataSetChanged repaints
			// the highlight without restarting thumbnail loads.
			if (loadImages) {
				imageLoader.displayImage(
						"file://" + albums.get(position).imageUrl, imageView1,
						options, new AlbumImageListener());
			}
			txtView.setText(albums.get(position).albumName);
			return convertView;
		}

		class AlbumImageListener extends SimpleImageLoadingListener {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

			}

		}
	}

	/**
	 * Any scroll-state change turns album thumbnail loading back on after an album click has
	 * turned it off.
	 */
	class ListScrollListener implements ListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			loadImages = true;

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	}

	class AlbumItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (isAlbumView == true) {
				refreshAlbumListSelection(position);
				String albumId = mAlbumsList.get(position).albumId;
				// The synthetic album lists every image (type 1); any other album queries its own
				// bucket (type 2).
				fillGallery(albumId, albumId.equals("first_id") ? 1 : 2);
				// Cleared after the selection refresh so the album-row rebinds that follow skip
				// reloading thumbnails.
				loadImages = false;
			}

		}
	}

	/**
	 * Each grid tap adds the photo to the strip and then checks whether the pick can end. In
	 * filmstrip mode it finishes once the strip holds MIN_IMAGE photos: with 3, the first two taps
	 * only show a toast and the third returns the list. Otherwise the first successful add
	 * finishes at once with a one-photo list.
	 */
	class GalleryItemClickListener implements AdapterView.OnItemClickListener {
		private final Context context;

		GalleryItemClickListener(Context context) {
			this.context = context;

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				String imageUrl = imageUrls.get(position);

				// If the strip is already at mMaxPhotoSelection this only shows a toast, and the
				// checks below still run on the unchanged count.
				addElements(imageUrl);
				((GalleryActivity) context).onPhotoSelection(mAdapter
						.getCount());

				if (mIsfilmstrip) {

					if (mAdapter.selectedImages.size() < MIN_IMAGE) {
						Toast.makeText(
								context,
								"Select Atleast " + MIN_IMAGE + " photos.",
								Toast.LENGTH_SHORT).show();
						return;
					}
					// The same list object is stored in Launch.photos and put in the result Intent
					// under multipleimages.
					Launch.photos = mAdapter.selectedImages;
					Intent intent = new Intent();
					intent.putExtra("multipleimages", mAdapter.selectedImages);
					// The result code is Launch.PICK_FROM_FILE rather than RESULT_OK.
					galleryActivity.setResult(Launch.PICK_FROM_FILE, intent);
					galleryActivity.finish();
				} else {
					if (mAdapter.selectedImages.size() > 0) {

					// Flags on the activity class that a photo has been picked.
					GalleryActivity.photoPicked=1;

					System.out.println("rrrrrrrrrr GalleryView. "+mAdapter.selectedImages.size());

					if (mAdapter.selectedImages.size() >= 1) {
							Launch.photos = mAdapter.selectedImages;
							Intent intent = new Intent();
							intent.putExtra("multipleimages",
									mAdapter.selectedImages);
							galleryActivity.setResult(Launch.PICK_FROM_FILE,
									intent);
							galleryActivity.finish();
						} else {
							Toast.makeText(galleryActivity,
									"Please select 1 images",
									Toast.LENGTH_SHORT).show();

						}

					}
					else if (mAdapter.selectedImages.size() == 0) {
						Toast.makeText(context,
								"Please select the images", Toast.LENGTH_SHORT)
								.show();

					}
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Orders albums by name, ignoring case; names are never null because fillAlbums maps null to
	 * an empty string.
	 */
	class AlbumNameComparator implements Comparator<Album> {
		public int compare(Album result1, Album result2) {
			String firstKey = result1.getAlbumName();
			String secondKey = result2.getAlbumName();
			return firstKey.compareToIgnoreCase(secondKey);
		}
	}

	// Selects the "first" album if present, otherwise the album with the most images.
	private void fillAlbumFirst() {
		// Stays -1 only when the list is empty or every album count is 0 or -1 with no first album
		// present.
		int listIndex = -1;
		if (mAlbumsList != null) {
			int rmCount = 0;

			for (int i = 0; i < mAlbumsList.size(); i++) {

				String albumName = mAlbumsList.get(i).getAlbumName();
				if (albumName
						.equalsIgnoreCase("first")) {

					listIndex = i;
					break;
				}
				// The count query runs a second time when it beats the current best, and a tie
				// keeps the earlier album in sorted order. Example: Camera 10, Downloads 10,
				// Screens 4 picks Camera. Reaching first breaks out of the loop, so first wins
				// over any count.
				if (rmCount < getAlbumImageCount(mAlbumsList.get(i).albumId)) {

					rmCount = getAlbumImageCount(mAlbumsList.get(i).albumId);
					listIndex = i;
				}
			}
		}

		// The grid is filled with all images here whichever album index was chosen, and the scroll
		// is posted so it runs after the list has its adapter.
		if (listIndex != -1 && listView != null) {
			mAlbumsList.get(listIndex).setSelected(true);
			fillGallery("first_id", 1);
			listView.post(new ScrollToFirstAlbumRunnable(listIndex));
		}

	}

	private int getAlbumImageCount(String id) {
		String[] projection = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID };
		Context context = mView.getContext();

		// Only the row count is used, so the sort order has no effect here.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,

				MediaStore.Images.Media.BUCKET_ID + "=?", new String[] { id },
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		int imagesCount = 0;
		// A null cursor yields -1, which never beats the starting best of 0 in fillAlbumFirst.
		if (cursor == null) {
			return -1;
		} else {
			imagesCount = cursor.getCount();
			cursor.close();
			return imagesCount;
		}
	}

	class ScrollToFirstAlbumRunnable implements Runnable {
		private final int position;

		ScrollToFirstAlbumRunnable(int position) {
			this.position = position;
		}

		public void run() {
			listView.smoothScrollToPosition(position);

		}
	}

	/**
	 * Clears every album's flag and sets only the tapped one, so one row is highlighted; the
	 * scroll is posted so it runs after the list has handled the data change.
	 */
	private void refreshAlbumListSelection(int position) {
		if (mAlbumsList != null && mAlbumsList.size() > 0) {
			for (int i = 0; i < mAlbumsList.size(); i++) {
				mAlbumsList.get(i).setSelected(false);
			}
			mAlbumsList.get(position).setSelected(true);

			if (albumAdapter != null) {
				albumAdapter.notifyDataSetChanged();
				listView.post(new ScrollToAlbumRunnable(position));

			}
		}

	}

	class ScrollToAlbumRunnable implements Runnable {
		private final int position;

		ScrollToAlbumRunnable(int position) {
			this.position = position;
		}

		public void run() {

			listView.smoothScrollToPosition(position);
		}
	}

	/**
	 * Grid adapter that also keeps per-position toggle states in checkedStates. Its count and
	 * images come from the outer imageUrls field, which fillGallery sets to the same list passed
	 * here.
	 */
	public class GridAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		SparseBooleanArray checkedStates;
		ArrayList<String> imagePaths;

		public GridAdapter(Context context, ArrayList<String> imagePaths) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			checkedStates = new SparseBooleanArray();
			this.imagePaths = new ArrayList<String>();
			this.imagePaths = imagePaths;

		}

		/**
		 * One shared listener serves every row and finds the row's position through the button's
		 * tag.
		 */
		CompoundButton.OnCheckedChangeListener checkChangeListener = new GridCheckChangeListener();

		class GridCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedStates.put((Integer) buttonView.getTag(), isChecked);
			}
		}

		/**
		 * Walks imagePaths in order and keeps the paths whose position is checked; positions never
		 * toggled read as false.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> mTempArry = new ArrayList<String>();

			for (int i = 0; i < imagePaths.size(); i++) {
				if (checkedStates.get(i) == true) {
					mTempArry.add(imagePaths.get(i));
				}
			}
			return mTempArry;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.grid_collage_row_multiphoto_item, null);
			}

			ToggleButton toggleButton = (ToggleButton) convertView
					.findViewById(R.id.toggleButton1);
			// displayImage needs a configured loader; this sets up the shared instance with the
			// default configuration before each display.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			imageLoader.displayImage(
					"file://" + imageUrls.get(position),
					(ImageView) convertView.findViewById(R.id.imageView1),
					options, new GridImageListener());

			// The tag is set before setChecked, so if a recycled button still carries the shared
			// listener, the callback writes the restored state under this row's position rather
			// than the old one.
			toggleButton.setTag(position);
			toggleButton.setChecked(checkedStates.get(position));
			toggleButton.setOnCheckedChangeListener(checkChangeListener);
			return convertView;
		}

		class GridImageListener extends SimpleImageLoadingListener {

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

			}

		}
	}

	public void setMultiSelection(boolean multiSelection) {
		isForMultiSelection = multiSelection;
	}

	/**
	 * Same finish rules as a grid tap, without adding a photo first. Filmstrip mode needs at least
	 * MIN_IMAGE strip photos, other modes need at least one, and an empty strip only shows a
	 * toast.
	 */
	class DoneClickListener implements View.OnClickListener {
		private final Context context;

		DoneClickListener(Context context) {
			this.context = context;
		}

		public void onClick(View v) {
			if (mIsfilmstrip) {

				if (mAdapter.selectedImages.size() < MIN_IMAGE) {
					Toast.makeText(context,
							"Select Atleast " + MIN_IMAGE + " photos.",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Launch.photos = mAdapter.selectedImages;
				Intent intent = new Intent();
				intent.putExtra("multipleimages", mAdapter.selectedImages);
				galleryActivity.setResult(Launch.PICK_FROM_FILE, intent);
				galleryActivity.finish();
			} else {
				if (mAdapter.selectedImages.size() > 0) {

					GalleryActivity.photoPicked=1;

					System.out.println("rrrrrrrrrr GalleryView. "+mAdapter.selectedImages.size());

					if (mAdapter.selectedImages.size() >= 1) {
						Launch.photos = mAdapter.selectedImages;
						Intent intent = new Intent();
						intent.putExtra("multipleimages",
								mAdapter.selectedImages);
						galleryActivity.setResult(Launch.PICK_FROM_FILE, intent);
						galleryActivity.finish();
					} else {
						Toast.makeText(galleryActivity,
								"Please select 1 images", Toast.LENGTH_SHORT)
								.show();

					}
				} else if (mAdapter.selectedImages.size() == 0) {
					Toast.makeText(context, "Please select the images",
							Toast.LENGTH_SHORT).show();

				}
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	public void oToasDoneAlbum(View view) {

	}

	/**
	 * Returns every image path on the device with the highest _ID first, since the query sorts by
	 * _ID ascending and the list is reversed at the end. Unlike the bucket path in fillGallery,
	 * zero-length files are kept. On an exception the stack trace is printed and whatever was
	 * gathered is still returned.
	 */
	private ArrayList<String> getGalleryPhotos() {
		ArrayList<String> galleryList = new ArrayList<String>();
		try {
			final String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			final String orderBy = MediaStore.Images.Media._ID;
			// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
			Cursor imagecursor = galleryActivity.managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, orderBy);
			if (imagecursor != null && imagecursor.getCount() > 0) {
				while (imagecursor.moveToNext()) {
					int image_column_index = imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					galleryList.add(imagecursor.getString(image_column_index));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.reverse(galleryList);

		return galleryList;

	}
}
