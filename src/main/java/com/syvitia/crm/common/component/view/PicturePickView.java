/*
 * Builds a form row with a gray tip line above up to three picture slots, each an 80dp image with
 * a delete badge on its top-right corner. A slot click records which slot was hit and forwards the
 * click to the registered listener; the host then returns a local file path through setPic.
 * picURLs is the shared state: filled slots stay at the front, followed by one visible empty "add"
 * slot if there is room, and any slots after that are hidden. Deleting a picture repacks the array
 * and redraws every slot, and getContent joins the stored paths with commas.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGDisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PicturePickView extends LinearLayout implements View.OnClickListener {

	/**
	 * Separator used by getContent between picture paths.
	 */
	public static final String SPLIT_CHAR = ",";

	/**
	 * Slot index that setPic fills. onClick sets it, and it starts at 0, so a setPic call before
	 * any click writes slot 0.
	 */
	private int currentClickPicIndex;

	/**
	 * Every slot's image view gets this id. That works because each one lives in its own
	 * RelativeLayout and the badge's RIGHT_OF rule only looks inside that layout.
	 */
	private static final int PIC_VIEW_ID = 100000;

	private static final int PICTURE_WIDTH = IGGDisplayUtils
			.dpToPx(80);
	private static final int PICTURE_HEIGHT = IGGDisplayUtils
			.dpToPx(80);

	private static final int TIP_BOTTOMMARGIN_PX = IGGDisplayUtils.dpToPx(15);

	private TextView tipView;
	private LinearLayout pictures;
	/**
	 * Paths for slots 0 to 2, with null meaning the slot is empty. The array index matches pic1,
	 * pic2 and pic3 in turn.
	 */
	private String[] picURLs = new String[3];
	private ImageView pic1, pic2, pic3;
	private ImageView deletePic1, deletePic2, deletePic3;

	private OnPicItemClickListener onPicItemClickListener;

	/**
	 * Clears the slot whose badge was tapped, then repacks and redraws all three slots so the rule
	 * of filled slots first, then one add slot, still holds.
	 */
	private View.OnClickListener deletePicOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == deletePic1) {
				pic1.setVisibility(View.INVISIBLE);
				pic1.setImageResource(R.drawable.icon_addpic_unfocused);
				picURLs[0] = null;
				deletePic1.setVisibility(View.INVISIBLE);
			}
			if (v == deletePic2) {
				pic2.setVisibility(View.INVISIBLE);
				pic2.setImageResource(R.drawable.icon_addpic_unfocused);
				picURLs[1] = null;
				deletePic2.setVisibility(View.INVISIBLE);
			}
			if (v == deletePic3) {
				pic3.setVisibility(View.INVISIBLE);
				pic3.setImageResource(R.drawable.icon_addpic_unfocused);
				picURLs[2] = null;
				deletePic3.setVisibility(View.INVISIBLE);
			}

			// Compact the remaining pictures to the front
			ArrayList<String> tmp = new ArrayList<String>();
			// Gathers the non-empty paths in order and nulls every entry, so the array can be
			// rebuilt from the front.
			for (int i = 0; i < picURLs.length; i++) {
				if (!TextUtils.isEmpty(picURLs[i])) {
					tmp.add(picURLs[i]);
				}
				picURLs[i] = null;
			}
			int size = tmp.size();
			for (int i = 0; i < size; i++) {
				picURLs[i] = tmp.get(i);
				showPic(i);
			}
			// The first slot after the filled ones becomes the add button and the rest are hidden.
			// For example, deleting slot 0 of [a,b,c] gives [b,c,null]: showPic runs for 0 and 1,
			// then resetPic(2). Deleting the only picture from [a,null,null] gives resetPic(0),
			// hidePic(1) and hidePic(2).
			for (int i = size; i < picURLs.length; i++) {
				if (i == size) {
					resetPic(i);
				}
				else {
					hidePic(i);
				}
			}
		}
	};

	public PicturePickView(Context context) {
		super(context);
		init();
	}

	public PicturePickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		Context context = getContext();
		tipView = new TextView(context);
		tipView.setTextColor(Color.GRAY);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTitle.bottomMargin = TIP_BOTTOMMARGIN_PX;
		addView(tipView, lpTitle);
		pictures = new LinearLayout(context);
		LinearLayout.LayoutParams lpPictures = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Unlike the other sizes here, this margin is in raw pixels, not converted from dp.
		lpPictures.topMargin = 20;
		addView(pictures, lpPictures);

		Pair<ImageView, ImageView> result = addImagePickerItem();
		pic1 = result.first;
		deletePic1 = result.second;
		// Only slot 1 starts as a visible add button. The others are INVISIBLE rather than GONE,
		// so they still hold their share of the row and the three columns never shift.
		deletePic1.setVisibility(View.INVISIBLE);
		pic1.setOnClickListener(this);
		deletePic1.setOnClickListener(deletePicOnClickListener);

		result = addImagePickerItem();
		pic2 = result.first;
		deletePic2 = result.second;
		pic2.setVisibility(View.INVISIBLE);
		deletePic2.setVisibility(View.INVISIBLE);
		pic2.setOnClickListener(this);
		deletePic2.setOnClickListener(deletePicOnClickListener);

		result = addImagePickerItem();
		pic3 = result.first;
		deletePic3 = result.second;
		pic3.setVisibility(View.INVISIBLE);
		deletePic3.setVisibility(View.INVISIBLE);
		pic3.setOnClickListener(this);
		deletePic3.setOnClickListener(deletePicOnClickListener);
	}
	/**
	 * Builds one slot and appends it to the row, returning the picture view and its delete badge
	 * in that order.
	 */
	private Pair<ImageView, ImageView> addImagePickerItem() {
		Context context = getContext();
		RelativeLayout rl = new RelativeLayout(context);
		ImageView imageView = new ImageView(context);
		imageView.setId(PIC_VIEW_ID);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.icon_addpic_unfocused);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				PICTURE_WIDTH, PICTURE_HEIGHT);
		lp.topMargin = IGGDisplayUtils.dpToPx(
				10);
		rl.addView(imageView, lp);

		ImageView imageViewBadge = new ImageView(context);
		imageViewBadge.setImageResource(R.drawable.delete);

		RelativeLayout.LayoutParams lpBadge = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpBadge.addRule(RelativeLayout.RIGHT_OF, PIC_VIEW_ID);
		// A negative margin pulls the badge 10dp back over the picture's right edge, so it
		// overlaps the corner.
		lpBadge.leftMargin = -IGGDisplayUtils
				.dpToPx(10);
		rl.addView(imageViewBadge, lpBadge);

		// Zero width with weight 1 gives each of the three slots an equal third of the row.
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		lllp.weight = 1;
		pictures.addView(rl, lllp);
		return new Pair<ImageView, ImageView>(imageView, imageViewBadge);
	}

	/**
	 * Null or empty text leaves the current tip unchanged.
	 */
	public void setTip(String tip) {
		if (!TextUtils.isEmpty(tip)) {
			tipView.setText(tip);
		}
	}

	public TextView getTipView() {
		return tipView;
	}

	/**
	 * Skips null slots and drops the trailing separator, so [a,b,null] gives "a,b" and no pictures
	 * gives "".
	 */
	public String getContent() {
		StringBuilder sb = new StringBuilder("");
		for (String picURL : picURLs) {
			if (picURL != null) {
				sb.append(picURL);
				sb.append(SPLIT_CHAR);
			}
		}
		if (sb.length() != 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		
		return sb.toString();
	}

	public void setOnPicItemClickListener(
			OnPicItemClickListener onPicItemClickListener) {
		this.onPicItemClickListener = onPicItemClickListener;
	}

	public static interface OnPicItemClickListener {
		public void onPicItemClick(View v);
	}

	private void displayPicture(ImageView iv, String filePath) {
		// The path is expected to be a local file path. The ImageLoader singleton loads it into
		// the view, and it must already be configured elsewhere.
		String fileURL = "file://" + filePath;
		ImageLoader.getInstance().displayImage(fileURL, iv);
	}

	/**
	 * Stores the path in the slot picked by the last click and shows that slot's delete badge. It
	 * also reveals the next slot as the add button, so filling slot 0 makes slot 1 appear.
	 */
	public void setPic(String path) {
		picURLs[currentClickPicIndex] = path;
		switch (currentClickPicIndex) {
		case 0:
			displayPicture(pic1, path);
			deletePic1.setVisibility(View.VISIBLE);
			pic2.setVisibility(View.VISIBLE);
			break;
		case 1:
			displayPicture(pic2, path);
			deletePic2.setVisibility(View.VISIBLE);
			pic3.setVisibility(View.VISIBLE);
			break;
		case 2:
			displayPicture(pic3, path);
			deletePic3.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		if (v == pic1) {
			currentClickPicIndex = 0;
		}
		if (v == pic2) {
			currentClickPicIndex = 1;
		}
		if (v == pic3) {
			currentClickPicIndex = 2;
		}
		if (onPicItemClickListener != null) {
			// The listener receives this whole view, not the tapped slot, so it has to rely on
			// setPic routing the result to the recorded slot.
			onPicItemClickListener.onPicItemClick(this);
		}
	}

	/**
	 * Shows a filled slot along with its delete badge and makes the following slot visible.
	 */
	private void showPic(int index) {
		switch (index) {
		case 0:
			pic1.setVisibility(View.VISIBLE);
			displayPicture(pic1, picURLs[index]);
			deletePic1.setVisibility(View.VISIBLE);
			pic2.setVisibility(View.VISIBLE);
			break;
		case 1:
			pic2.setVisibility(View.VISIBLE);
			displayPicture(pic2, picURLs[index]);
			deletePic2.setVisibility(View.VISIBLE);
			pic3.setVisibility(View.VISIBLE);
			deletePic3.setVisibility(View.VISIBLE);
			break;
		case 2:
			pic3.setVisibility(View.VISIBLE);
			displayPicture(pic3, picURLs[index]);
			deletePic3.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Hides the slot completely, resets its image and clears its stored path.
	 */
	private void hidePic(int index) {
		switch (index) {
		case 0:
			pic1.setVisibility(View.INVISIBLE);
			pic1.setImageResource(R.drawable.icon_addpic_unfocused);
			picURLs[0] = null;
			deletePic1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			pic2.setVisibility(View.INVISIBLE);
			pic2.setImageResource(R.drawable.icon_addpic_unfocused);
			picURLs[1] = null;
			deletePic2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			pic3.setVisibility(View.INVISIBLE);
			pic3.setImageResource(R.drawable.icon_addpic_unfocused);
			picURLs[2] = null;
			deletePic3.setVisibility(View.INVISIBLE);
			break;
		}
	}
	/**
	 * Turns the slot into a visible, empty add button with no delete badge.
	 */
	private void resetPic(int index) {
		switch (index) {
		case 0:
			pic1.setImageResource(R.drawable.icon_addpic_unfocused);
			picURLs[0] = null;
			pic1.setVisibility(View.VISIBLE);
			deletePic1.setVisibility(View.INVISIBLE);
			break;
		case 1:
			pic2.setImageResource(R.drawable.icon_addpic_unfocused);
			picURLs[1] = null;
			pic2.setVisibility(View.VISIBLE);
			deletePic2.setVisibility(View.INVISIBLE);
			break;
		case 2:
			pic3.setImageResource(R.drawable.icon_addpic_unfocused);
			picURLs[2] = null;
			pic3.setVisibility(View.VISIBLE);
			deletePic3.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
