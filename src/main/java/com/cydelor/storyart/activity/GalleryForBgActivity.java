/*
 * Gallery screen that lets the user pick one image and opens an editor with it. Intent extras read
 * in onCreate decide which editor opens and which return type is passed along. The gallery
 * finishes as soon as a non-empty path is picked.
 */
package com.cydelor.storyart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melnetor.gallery.version2.AbstractTypeItem;
import com.cydelor.storyart.core.MvCameraItem;
import com.cydelor.storyart.gallery.GalleryBaseActivity;

public class GalleryForBgActivity extends GalleryBaseActivity {

	public boolean addLogoWidget = false;
	public boolean fromNewEditor = false;
	public boolean fromAniDt= false;

	@Override
	protected AbstractTypeItem createTypeItem() {
		return new MvCameraItem(this);
	}

	@Override
	protected String getMimeType() {
		return "image/*";
	}

	@Override
	protected void onPhotoPicked(String path) {
		// An empty or null path opens nothing and leaves the gallery open.
		if(!TextUtils.isEmpty(path)) {
			// The fromAniDt flag takes precedence over fromNewEditor; with neither flag set,
			// StoryEditActivity is used.
			Class<? extends Activity> cls = fromAniDt? TextAniListActivity.class :(fromNewEditor
					? NewStoryEditActivity.class
					: StoryEditActivity.class);
			Intent intent = new Intent(this, cls);
			intent.putExtra("file_path", path);
			// Passes 6 when addLogoWidget is set, otherwise 5.
			intent.putExtra("extra_editpage_rettype",
					addLogoWidget ? 6 : 5);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addLogoWidget = getIntent().getBooleanExtra("is_add_logo_widget", false);
		// Defaults to true, so the new editor is chosen unless the extra says otherwise.
		fromNewEditor = getIntent().getBooleanExtra("templete_from_new_editor", true);
		fromAniDt = getIntent().getBooleanExtra("key_from_ani_dt", false);
	}

	@Override
	protected int getGalleryType() {
		return 1;
	}
}
