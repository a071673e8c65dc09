/*
 * Second step of the dish upload flow. It collects the ingredients, the story and a rich-text list
 * of steps, checks them, and passes them to the host ActivityUploadDish before moving on to
 * FragmentUploadDishThree. The editor toolbar toggles bold, italic and text colour. The
 * add-picture button opens a dialog whose two buttons start camera capture (request code 3) or
 * gallery pick (request code 4) through the activity, which then shows its loading dialog. When a
 * result arrives, onActivityResult turns it into a Bitmap and uploads it through a client task
 * with this fragment as receiver. onResult inserts the returned image path into the editor, and
 * every failure path dismisses the loading dialog.
 */
package org.zalbevik.chihuobang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldavel.ui_library.generalWidget.RichEditor;

import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.Utils;

public class FragmentUploadDishTwo extends BaseFragment implements View.OnClickListener {
	private EditText et_dish_ingredients, et_dish_story;
	private String dish_ingredients, dish_story;
	/**
	 * Holds the bitmap of the most recent upload; onActivityResult recycles the previous one
	 * before storing a new one.
	 */
	private Bitmap photo_upload;
	private String img_path;

	private RichEditor mEditor;
	private ImageButton btn_undo, btn_redo, btn_b, btn_i, btn_textcolor, btn_add_pic;

	private DialogSelectImg dialog;

	/**
	 * Pressed-icon state of the toolbar buttons. Each press flips it without reading the editor's
	 * real formatting, and the add-picture button resets all of them to false.
	 */
	private boolean flag_i, flag_b, flag_textcolor;

	/**
	 * Last text reported by the editor's change listener. It stays null until the first edit, so
	 * the next-button check must test for null as well as empty.
	 */
	private String editorContent;

	/**
	 * Chooses which of two colours the next text-colour press applies, alternating on each press.
	 */
	private boolean isChanged_color;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_upload_dish_two);

		et_dish_ingredients = (EditText) findViewById(R.id.et_dish_ingredients);
		et_dish_story = (EditText) findViewById(R.id.et_dish_story);

		findViewById(R.id.btn_next).setOnClickListener(this);

		initEditor();

	}

	/** 初始化富文本编辑区 */
	private void initEditor() {
		mEditor = (RichEditor) findViewById(R.id.editor);
		mEditor.setEditorHeight(200);
		mEditor.setPlaceholder("请写下详细的制作流程");

		// 编辑区改变监听
		mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {

			@Override
			public void onTextChange(String text) {
				// Caching the text here lets onClick validate and forward the steps without
				// querying the editor.
				editorContent = text;
			}
		});

		// 撤销
		btn_undo = (ImageButton) findViewById(R.id.action_undo);
		btn_undo.setOnClickListener(this);

		// 恢复
		btn_redo = (ImageButton) findViewById(R.id.action_redo);
		btn_redo.setOnClickListener(this);

		// 字体加粗
		btn_b = (ImageButton) findViewById(R.id.action_bold);
		btn_b.setOnClickListener(this);

		// 字体倾斜
		btn_i = (ImageButton) findViewById(R.id.action_italic);
		btn_i.setOnClickListener(this);

		// 字体颜色
		btn_textcolor = (ImageButton) findViewById(R.id.action_textcolor);
		btn_textcolor.setOnClickListener(this);

		// 添加图片
		btn_add_pic = (ImageButton) findViewById(R.id.action_add_pic);
		btn_add_pic.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Fields are checked in order: ingredients, then story, then steps. The first empty one
		// shows a toast and breaks, so nothing is handed to the activity and no navigation
		// happens.
		case R.id.btn_next:
			dish_ingredients = et_dish_ingredients.getText().toString().trim();
			if (dish_ingredients.isEmpty()) {
				((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_ingredients));
				break;
			}
			// 菜的故事
			dish_story = et_dish_story.getText().toString().trim();
			if (dish_story.isEmpty()) {
				((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_story));
				break;
			}

			if (editorContent == null || editorContent.isEmpty()) {
				toast(getString(R.string.add_step_atleast1));
				break;
			}

			((ActivityUploadDish) getActivity()).setDish_ingredients(dish_ingredients);
			((ActivityUploadDish) getActivity()).setDish_story(dish_story);
			((ActivityUploadDish) getActivity()).setDish_step(editorContent);
			((ActivityUploadDish) getActivity()).startFragment(new FragmentUploadDishThree());

			break;

		// These two ids belong to the select-image dialog buttons, which only exist after an
		// add-picture press has created the dialog and attached this listener.
		case R.id.btn_dialog_one_select_img:
			dialog.dismiss();
			// Camera capture returns its thumbnail in the extras under "data", which
			// onActivityResult reads for request code 3. The loading dialog is shown right after
			// launching and stays up until the upload finishes or fails.
			Intent intentOne = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 3: 拍照
			getActivity().startActivityForResult(intentOne, 3);
			((ActivityUploadDish) getActivity()).dialogShow();
			break;

		case R.id.btn_dialog_two_select_img:
			dialog.dismiss();
			Intent intentTwo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// 4: 从相册选择
			getActivity().startActivityForResult(intentTwo, 4);
			((ActivityUploadDish) getActivity()).dialogShow();
			break;

		case R.id.action_undo:
			mEditor.undo();
			break;

		case R.id.action_redo:
			mEditor.redo();
			break;

		case R.id.action_bold:
			// The icon follows flag_b, not the editor, so the icon and the actual bold state can
			// drift apart if the selection changes.
			if (flag_b) {
				btn_b.setImageResource(R.drawable.ic_b_normal);
			} else {
				btn_b.setImageResource(R.drawable.ic_b_pressed);
			}
			flag_b = !flag_b;
			mEditor.setBold();
			break;

		case R.id.action_italic:
			if (flag_i) {
				btn_i.setImageResource(R.drawable.ic_i_normal);
			} else {
				btn_i.setImageResource(R.drawable.ic_i_pressed);
			}
			flag_i = !flag_i;
			mEditor.setItalic();
			break;

		case R.id.action_textcolor:
			if (flag_textcolor) {
				btn_textcolor.setImageResource(R.drawable.ic_textcolor_normal);
			} else {
				btn_textcolor.setImageResource(R.drawable.ic_textcolor_pressed);
			}
			flag_textcolor = !flag_textcolor;

			// Example: with isChanged_color false, the first press applies app_theme and sets the
			// flag to true, so the second press applies main.
			mEditor.setTextColor(isChanged_color ? getResources().getColor(R.color.main) : getResources().getColor(R.color.app_theme));
			isChanged_color = !isChanged_color;
			break;
		// Formatting toggles and their icons go back to default before an image is chosen.
		case R.id.action_add_pic:
			// 恢复为默认状态
			isChanged_color = false;
			flag_textcolor = false;
			flag_i = false;
			flag_b = false;
			btn_b.setImageResource(R.drawable.ic_b_normal);
			btn_i.setImageResource(R.drawable.ic_i_normal);
			btn_textcolor.setImageResource(R.drawable.ic_textcolor_normal);

			// The dialog is created lazily once and reused, and both of its buttons route back
			// into this onClick.
			if (dialog == null) {
				dialog = new DialogSelectImg(getActivity(), R.string.take_pic, R.string.pick_from_gallery);
				dialog.getBtnOne().setOnClickListener(this);
				dialog.getBtnTwo().setOnClickListener(this);
			}
			dialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The loading dialog shown when the chooser opened is closed when no image comes back.
		if (resultCode != Activity.RESULT_OK) {
			((ActivityUploadDish) getActivity()).dialogDismiss();
			return;
		}

		// Any request code other than 3 or 4 leaves bitmap null and takes the dismiss-and-return
		// path below.
		Bitmap bitmap = null;
		if (requestCode == 3) {
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == 4) {
			bitmap = Utils.getPickBitmap(getActivity(), data);
		}
		if (bitmap == null) {
			((ActivityUploadDish) getActivity()).dialogDismiss();
			return;
		}
		if (photo_upload != null)
			photo_upload.recycle();
		photo_upload = bitmap;

		// 提交图片
		TaskHandle th = ((ActivityUploadDish) getActivity()).getClient().arrangeUploadImg(photo_upload);
		// The receiver is attached before pullTrigger so the task's outcome reaches onResult or
		// onException here.
		th.setReceiver(this);
		th.pullTrigger();
	}

	@Override
	public void onResult(TaskHandle th, CHBRsp rsp) {
		super.onResult(th, rsp);
		// A code of 1 counts as success. The parsed path is appended to the image host base and
		// inserted into the editor with a fixed alt text.
		if (rsp.code() == 1) { // 上传图片成功
			img_path = rsp.parsePath();
			mEditor.insertImage("http://img-host.example/" + img_path, "dachshund");
			((ActivityUploadDish) getActivity()).dialogDismiss();
		} else { // 上传图片失败
			((ActivityUploadDish) getActivity()).dialogDismiss();
			toast(rsp.str());
		}
	}

	@Override
	public void onException(TaskHandle th, Throwable excpt) {
		// Dismissing here keeps the loading dialog from staying on screen after a failed upload.
		super.onException(th, excpt);
		((ActivityUploadDish) getActivity()).dialogDismiss();
	}

}
