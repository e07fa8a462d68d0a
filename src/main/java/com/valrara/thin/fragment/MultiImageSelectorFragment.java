/*
 * Shows the device's images in a grid and lets the user either toggle up to a maximum number of
 * them (mode 1) or send a single tap on to preview (mode 0). Loader 0 queries every image, newest
 * first. onCursorLoaded turns each row into an Image and fills the grid adapter. On the first
 * non-empty load only, it also groups the images by parent directory into the Folder list behind
 * the popup. Choosing a folder swaps the grid's images, while the first popup entry reloads
 * everything. Selections, previews and camera shots go to the host activity through Callback,
 * which onAttach requires the activity to implement.
 */
package com.valrara.thin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.adapter.FolderAdapter;
import com.valrara.thin.adapter.ImageChooseAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.Folder;
import com.valrara.thin.model.Image;
import com.valrara.thin.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择Fragment
 */
public class MultiImageSelectorFragment extends LoaderListFragment {
    /**
     * Column order matters: path is read from index 0, display name from 1, and date added from 2,
     * which is also the sort key; the id column at 3 is fetched but never read here.
     */
    private static final String[] projection = new String[]{
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns._ID };
	private View footer;
	private GridView gridView;
	private Button previewButton;
	private TextView categoryButton;
	TextView timelineArea;
	private ListPopupWindow folderPopup;
	private ImageChooseAdapter imageAdapter;
	private FolderAdapter folderAdapter;
	/**
	 * Paths chosen in mode 1, kept across folder switches and reloads so the adapter can re-mark
	 * them; onViewCreated may replace the list with the default_result argument.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private ArrayList<Folder> folders = new ArrayList<Folder>();
	/**
	 * Set after the first non-empty load so folder grouping runs once; later loads from restarting
	 * loader 0 refill the grid without appending the same images to the folders again.
	 */
	private boolean foldersLoaded = false;
	private int maxSelectCount;
	/**
	 * Destination of the most recent capture, kept so onActivityResult can report it or delete it.
	 */
	private File cameraFile;
	private boolean showCamera = false;

	/**
	 * Built lazily on the first category click, because it needs folderAdapter and footer from
	 * onViewCreated. Sizes use integer division before multiplying: a 1080-pixel width gives 1080
	 * / 3 * 2 = 720, and a 1920 height gives 1920 / 8 * 5 = 1200.
	 */
	private void createFolderPopup() {
		// 初始化ListPopupWindow
		folderPopup = new ListPopupWindow(getActivity());
		folderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		folderPopup.setAdapter(folderAdapter);
		folderPopup.setContentWidth(PathConfig.screenWidth / 3 * 2);
		folderPopup.setWidth(PathConfig.screenWidth / 3 * 2);
		folderPopup.setHeight(PathConfig.screenHeight / 8 * 5);
		folderPopup.setAnchorView(footer);
		folderPopup.setModal(true);

		// ListPopupWindow的Item点击事件处理
		folderPopup.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			folderAdapter.setSelectedIndex(position);

			folderPopup.dismiss();

			// Entry 0 means all images: loader 0 is restarted to refill the grid, and the camera
			// tile follows the show_camera argument. Any other entry shows that folder's own list
			// and always hides the camera tile.
			if (position == 0) {
				getActivity().getSupportLoaderManager().restartLoader(0, null, MultiImageSelectorFragment.this);
				categoryButton.setText(R.string.folder_all);
				if (showCamera) {
					imageAdapter.setShowCamera(true);
				} else {
					imageAdapter.setShowCamera(false);
				}
			} else {
				// The grid now holds a different Image list, so the saved paths are reapplied to
				// keep check marks on images that were already chosen.
				Folder folder = (Folder) parent.getAdapter().getItem(position);
				if (null != folder) {
					imageAdapter.setImages(folder.images);
					categoryButton.setText(folder.name);
					if (null != selectedPaths && selectedPaths.size() > 0) {
						imageAdapter.selectByPaths(selectedPaths);
					}
				}
				imageAdapter.setShowCamera(false);
			}

			// 滚动到顶部，并在100毫秒后再处理一次
			gridView.smoothScrollToPosition(0);
			new Handler().postDelayed(()->{
				folderPopup.dismiss();
				if (position == 0) {
					getActivity().getSupportLoaderManager().restartLoader(0, null, MultiImageSelectorFragment.this);
					categoryButton.setText(R.string.folder_all);
					if (showCamera) {
						imageAdapter.setShowCamera(true);
					} else {
						imageAdapter.setShowCamera(false);
					}
				} else {
					Folder folder = (Folder) parent.getAdapter().getItem(position);
					if (null != folder) {
						imageAdapter.setImages(folder.images);
						categoryButton.setText(folder.name);
						if (null != selectedPaths && selectedPaths.size() > 0) {
							imageAdapter.selectByPaths(selectedPaths);
						}
					}
					imageAdapter.setShowCamera(false);
				}
				gridView.smoothScrollToPosition(0);
			}, 100L);
		});
	}

	private void openCamera() {
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (captureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			cameraFile = FileUtil.createImageFile(getActivity());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), "com.valrara.thin.fileprovider", cameraFile));
			} else {
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			}

			startActivityForResult(captureIntent, 100);
		} else {
			Toast.makeText(getActivity(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here, after onViewCreated has built imageAdapter and folderAdapter, which
		// onCursorLoaded fills.
		initLoader();
	}

	/**
	 * 图片选择回调
	 * 
	 * @see Callback
	 */
	private Callback callback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time, with a message naming the required interface, when the host
			// activity does not implement Callback.
			callback = (Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("The Activity must implement MultiImageSelectorFragment.Callback interface...");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Reads its setup from the arguments, so the fragment must be created with a non-null
		// arguments bundle. show_camera defaults to true. default_result is used only in mode 1,
		// and only when it is non-empty.
		super.onViewCreated(view, savedInstanceState);
		// 选择图片的最大数目
		maxSelectCount = getArguments().getInt("max_select_count");
		// 选择图片的模式
		int mode = getArguments().getInt("select_count_mode");
		if (mode == 1) {
			ArrayList<String> tmp = getArguments().getStringArrayList("default_result");
			if (null != tmp && tmp.size() > 0) {
				selectedPaths = tmp;
			}
		}
		// 初始化是否显示相机
		showCamera = getArguments().getBoolean("show_camera", true);

		// Created with no images; the cursor load supplies them later.
		imageAdapter = new ImageChooseAdapter(getActivity(), null, showCamera);
		// 是否显示选择指示器
		imageAdapter.setShowSelectMark(mode == 1);

		// 初始化控件
		footer = view.findViewById(R.id.footer);
		timelineArea = (TextView) view.findViewById(R.id.timeline_area);
		timelineArea.setVisibility(View.GONE); // 时间轴
		// 类别按钮的事件处理
		categoryButton = (TextView) view.findViewById(R.id.category_btn);
		categoryButton.setText(R.string.folder_all);
		categoryButton.setOnClickListener((v)->{
			if (null == folderPopup) {
				createFolderPopup();
			}

			if (folderPopup.isShowing()) {
				folderPopup.dismiss();
			} else {
				folderPopup.show();
				int index = folderAdapter.getSelectedIndex();
				// Selected index 0 stays at 0; any other index scrolls the list to one row above
				// it, so a selected index of 3 calls setSelection(2).
				index = index == 0 ? index : index - 1;
				folderPopup.getListView().setSelection(index);
			}
		});

		// 预览按钮的事件处理
		previewButton = (Button) view.findViewById(R.id.preview);
		// The button starts disabled when nothing is preselected; with preselected paths its state
		// is left as the layout defines it.
		if (null == selectedPaths || selectedPaths.size() <= 0) {
			previewButton.setText(R.string.preview);
			previewButton.setEnabled(false);
		}
		previewButton.setOnClickListener((v)->{

		});

		// 图片列表
		gridView = (GridView) view.findViewById(R.id.grid);
		gridView.setOnScrollListener(new ImageScrollListener(this));
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id)->{
			// With the camera tile shown, position 0 opens the camera; every other tap goes to
			// selectImage with the current mode.
			if (imageAdapter.getShowCamera()) {
				// 如果显示照相机，则第一个Grid显示为照相机，处理特殊逻辑
				if (position == 0) {
					openCamera();
				} else {
					// 正常操作
					Image image = (Image) parent.getAdapter().getItem(position);
					selectImage(image, mode);
				}
			} else {
				// 正常操作
				Image image = (Image) parent.getAdapter().getItem(position);
				selectImage(image, mode);
			}
		});
		// 创建文件夹列表Adapter
		folderAdapter = new FolderAdapter(getActivity(), folders, R.layout.list_item_folder);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Only the capture started by openCamera (code 100) is handled. On success the file goes
		// to the callback. On cancel or failure, the file created beforehand is deleted so no
		// unused file is left behind.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				if (cameraFile != null && callback != null) {
					callback.onCameraImageSaved(cameraFile);
				}
			} else {
				if (cameraFile != null && cameraFile.exists()) {
					cameraFile.delete();
				}
			}
		}
	}

	/**
	 * A null image is ignored. Mode 1 toggles the path in selectedPaths, updates the preview label
	 * and notifies the callback. Mode 0 only reports the path for preview, and any other mode does
	 * nothing.
	 */
	private void selectImage(Image image, int mode) {
		if (null == image) {
			return;
		}
		if (mode == 1) {
			if (selectedPaths.contains(image.path)) {
				selectedPaths.remove(image.path);
				if (selectedPaths.size() != 0) {
					previewButton.setEnabled(true);
					// The label is the preview string followed by the count, so three remaining
					// selections show "(3)" after it.
					previewButton.setText(getResources().getString(R.string.preview) + "(" + selectedPaths.size() + ")");
				} else {
					previewButton.setEnabled(false);
					previewButton.setText(R.string.preview);
				}
				if (null != callback) {
					callback.onImageDeselected(image.path);
				}
			} else {
				// Adding is refused with a toast once the count equals maxSelectCount; for
				// example, with a maximum of 9 the tenth tap is rejected and the list is
				// unchanged.
				if (maxSelectCount == selectedPaths.size()) {
					Toast.makeText(getActivity(), R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
					return;
				}
				selectedPaths.add(image.path);
				previewButton.setEnabled(true);
				previewButton.setText(getResources().getString(R.string.preview) + "(" + selectedPaths.size() + ")");
				if (null != callback) {
					callback.onImageSelected(image.path);
				}
			}
			// Runs after selectedPaths has been updated, so the adapter's marks match the list for
			// both adding and removing.
			imageAdapter.toggleSelect(image);
		} else if (mode == 0) {
			if (null != callback) {
				callback.onPreviewImage(image.path);
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_multi_image_layout;
	}

	@Override
	protected void resetData() {

	}

	@Override
	protected Loader<Cursor> createCursorLoader(int id, Bundle bundle) {
		// Id 0 returns every image, sorted by date added with the newest first.
		if (id == 0) {
			return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, projection[2] + " DESC");
		}
		if (id == 1) {
			// Id 1 keeps rows whose file path contains the bundle's "path" string, through LIKE
			// with % on both sides, so it needs a non-null bundle; any other id yields null.
			return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, projection[0] + " like ?", new String[]{"%" + bundle.getString("path") + "%"}, projection[2] + " DESC");
		}
		return null;
	}

	@Override
	protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
		// A null or empty cursor leaves both adapters untouched.
		if (data != null) {
			List<Image> temp = new ArrayList<Image>();
			if (data.getCount() > 0) {
				data.moveToFirst();
				do {
					String path = data.getString(data.getColumnIndexOrThrow(projection[0]));
					String name = data.getString(data.getColumnIndexOrThrow(projection[1]));
					long dateTime = data.getLong(data.getColumnIndexOrThrow(projection[2]));
					Image image = new Image(path, name, dateTime);
					temp.add(image);

					if (!foldersLoaded) {
						// 获取文件夹信息
						File file = new File(path);
						File parentFile = file.getParentFile();

						// Existing entries are found through Folder's equality via contains and
						// indexOf. The first image seen for a directory becomes its cover, which
						// with the descending sort is its newest image.
						Folder folder = new Folder();
						folder.name = parentFile.getName();
						folder.path = parentFile.getAbsolutePath();
						folder.cover = image;

						if (!folders.contains(folder)) {
							List<Image> list = new ArrayList<Image>();
							list.add(image);
							folder.images = list;
							folders.add(folder);
						} else {
							Folder f = folders.get(folders.indexOf(folder));
							f.images.add(image);
						}
					}
				} while (data.moveToNext());
				// 初始化imageAdapter
				imageAdapter.setImages(temp);
				// 选择预设图片
				if (null != selectedPaths && selectedPaths.size() > 0) {
					imageAdapter.selectByPaths(selectedPaths);
				}
				// The folder list is handed over only after the whole cursor has been walked, and
				// the flag stops any later load from grouping again.
				folderAdapter.setFolders(folders);
				foldersLoaded = true;
			}
		}
	}

	/**
	 * 图片选择回调接口
	 */
	public static interface Callback {
		/**
		 * 拍照后回调
		 */
		void onCameraImageSaved(File imageFile);

		/**
		 * 选中图片回调
		 */
		void onImageSelected(String path);

		/**
		 * 预览图片回调
		 */
		void onPreviewImage(String path);

		/**
		 * 取消选中图片回调
		 */
		void onImageDeselected(String path);
	}
}
