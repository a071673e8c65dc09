/*
 * Second step of a dish upload: it collects ingredients, a story and rich-text cooking steps, then
 * passes them to the host ActivityUploadDish and opens FragmentUploadDishThree. Pictures for the
 * steps come from the camera or the gallery through Crop. onActivityResult scales or crops the
 * image, handleCrop decodes it and starts an upload task, and onSucess inserts the uploaded image
 * into the editor. The host's loading dialog is shown when a pick starts and dismissed on a
 * cancelled result, an upload reply or an upload error. The toolbar flags only mirror icon state
 * and are not read back from the editor.
 */
package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.meldavel.ui_library.cropImage.Crop;
import com.meldavel.ui_library.generalWidget.RichEditor;

import java.io.File;
import java.io.IOException;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.UtilsImageProcess;

public class FragmentUploadDishTwo extends BaseFragment implements View.OnClickListener {

    private EditText et_dish_ingredients, et_dish_story;
    private String dish_ingredients, dish_story;
    private RichEditor mEditor;
    private ImageButton btn_undo, btn_redo, btn_b, btn_i, btn_textcolor, btn_add_pic;
    /**
     * flag_b, flag_i and flag_textcolor track which toolbar icon is drawn pressed, and
     * isChanged_color chooses the colour the next text-colour tap applies; all four start false.
     */
    private boolean isChanged_color, flag_textcolor, flag_i, flag_b;

    private DialogSelectImg dialog;
    private String path_name;
    /**
     * editorContent stays null until the editor reports its first change, and the next button
     * treats null the same as empty.
     */
    private String img_path, editorContent;
    private CHBNetworkModule networkModule;
    private TaskHandle imageTask;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The host must be an ActivityUploadDish, or this cast throws ClassCastException; the
        // fragment shares that activity's network module.
        networkModule = ((ActivityUploadDish) getActivity()).getNetworkModule();
        setContentView(R.layout.fragment_upload_dish_two);
        et_dish_ingredients = (EditText) findViewById(R.id.et_dish_ingredients);
        et_dish_story = (EditText) findViewById(R.id.et_dish_story);
        findViewById(R.id.btn_next).setOnClickListener(this);
        initEditor();
    }

    private void initEditor() {

        mEditor = (RichEditor) findViewById(R.id.editor);
        mEditor.setEditorHeight(200);
        mEditor.setPlaceholder("请写下详细的制作流程");
        // Only the latest editor text is kept, so the value collected at submit time is whatever
        // the editor last reported.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                editorContent = text;
            }
        });

        btn_undo = (ImageButton) findViewById(R.id.action_undo);
        btn_undo.setOnClickListener(this);
        btn_redo = (ImageButton) findViewById(R.id.action_redo);
        btn_redo.setOnClickListener(this);
        btn_b = (ImageButton) findViewById(R.id.action_bold);
        btn_b.setOnClickListener(this);
        btn_i = (ImageButton) findViewById(R.id.action_italic);
        btn_i.setOnClickListener(this);
        btn_textcolor = (ImageButton) findViewById(R.id.action_textcolor);
        btn_textcolor.setOnClickListener(this);
        btn_add_pic = (ImageButton) findViewById(R.id.action_add_pic);
        btn_add_pic.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The checks run in order: ingredients, then story, then steps. The first empty
                // one shows its toast and stops, and the host only gets the values when all three
                // are present.
                dish_ingredients = et_dish_ingredients.getText().toString().trim();
                if (dish_ingredients.isEmpty()) {
                    ((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_ingredients));
                } else {
                    dish_story = et_dish_story.getText().toString().trim();
                    if (dish_story.isEmpty()) {
                        ((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_story));
                    } else {
                        if (editorContent == null || editorContent.isEmpty()) {
                            toast(getString(R.string.add_step_atleast1));
                        } else {
                            ((ActivityUploadDish) getActivity()).setDish_ingredients(dish_ingredients);
                            ((ActivityUploadDish) getActivity()).setDish_story(dish_story);
                            ((ActivityUploadDish) getActivity()).setDish_step(editorContent);
                            ((ActivityUploadDish) getActivity()).startFragment(new FragmentUploadDishThree());
                        }
                    }
                }
                break;
            // The camera writes to path_name. onActivityResult reads it back for REQUEST_CAPTURE, so it
            // must be set before the capture starts.
            case R.id.btn_dialog_one_select_img:
                // The chooser is closed before the capture starts, and the host loading dialog
                // stays up until onActivityResult or an upload callback dismisses it.
                dialog.dismiss();
                path_name = UtilsImageProcess.getSavePath();
                Crop.pickCAPTURE(getActivity(), Uri.fromFile(new File(path_name)));
                ((ActivityUploadDish) getActivity()).dialogShow();
                break;
            // Gallery pick: no save path is needed because the chosen image's Uri comes back in
            // the result intent.
            case R.id.btn_dialog_two_select_img:
                dialog.dismiss();
                Crop.pickImage(getActivity());
                ((ActivityUploadDish) getActivity()).dialogShow();
                break;
            case R.id.action_undo:
                mEditor.undo();
                break;

            case R.id.action_redo:
                mEditor.redo();
                break;

            case R.id.action_bold:
                // The icon is switched first and then the flag flips; setBold toggles bold in the
                // editor itself.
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
                btn_textcolor.setImageResource(flag_textcolor ? R.drawable.ic_textcolor_normal : R.drawable.ic_textcolor_pressed);
                flag_textcolor = !flag_textcolor;
                // With isChanged_color false the app_theme colour is applied, and the next tap
                // applies main. So taps alternate app_theme, main, app_theme.
                mEditor.setTextColor(isChanged_color ? getResources().getColor(R.color.main) : getResources().getColor(R.color.app_theme));
                isChanged_color = !isChanged_color;
                break;

            case R.id.action_add_pic:
                // Inserting a picture resets all four toolbar flags and icons to normal. The
                // editor's own formatting state is not changed here.
                isChanged_color = false;
                flag_b = flag_i = flag_textcolor = false;
                btn_b.setImageResource(R.drawable.ic_b_normal);
                btn_i.setImageResource(R.drawable.ic_i_normal);
                btn_textcolor.setImageResource(R.drawable.ic_textcolor_normal);
                // The chooser dialog is built once and reused. Its two buttons route back into
                // this onClick.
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
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Any result other than RESULT_OK, such as a cancelled capture or crop, just dismisses the
        // host loading dialog.
        if (resultCode == Activity.RESULT_OK) {
            // REQUEST_CAPTURE: photo taken, REQUEST_PICK: picked from gallery, REQUEST_CROP: crop finished
            if (requestCode == Crop.REQUEST_CAPTURE) {
                // The photo saved at path_name is reduced to a smaller bitmap and saved again, and
                // that Uri feeds the crop.
                Bitmap smallBitmap = UtilsImageProcess.getSmallBitmap(path_name);
                Uri uri = UtilsImageProcess.saveBitmap(smallBitmap);
                // Cropping only runs on Ice Cream Sandwich and later. On older versions the image
                // goes straight to upload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    beginCrop(uri);
                } else {
                    handleCrop(null, uri);
                }
            } else if (requestCode == Crop.REQUEST_PICK) {
                if (result != null) {
                    Uri uri = UtilsImageProcess.convertUri(result.getData(), getActivity());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        beginCrop(uri);
                    } else {
                        handleCrop(null, uri);
                    }
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                if (result != null) {
                    handleCrop(result, null);
                }
            }
        } else {
            ((ActivityUploadDish) getActivity()).dialogDismiss();
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same fixed file under external storage, so each crop overwrites
        // the previous one.
        Uri outputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/org.zalbevik.chihuobang", "chihuobang_crop.png"));
        Crop.of(source, outputUri).asSquare().start(getActivity());
    }

    private void handleCrop(Intent result, Uri uri) {
        // A null uri means the call came from a crop result, so the image location is read from
        // the crop output.
        if (uri == null) {
            uri = Crop.getOutput(result);
        }
        Bitmap bitmap = null;
        try {
            // The image is decoded through the content resolver. If this throws IOException, the
            // exception is printed and no upload starts.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            // The bitmap is turned into a path string, and that path is what the upload task
            // sends.
            String img = UtilsImageProcess.getPath(bitmap);
            imageTask = networkModule.arrangeUploadImg("arrangeUploadImg", img);
            // Setting this fragment as receiver routes the outcome to onSucess or onError below.
            imageTask.setReceiver(this);
            imageTask.pullTrigger();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // imageTask is cleared in onSucess, so only an upload still in flight, or one that ended
        // in onError, is cancelled here.
        if (imageTask != null) {
            imageTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        imageTask = null;
        ((ActivityUploadDish) getActivity()).dialogDismiss();
        // Code 1 means success. The returned path is appended to the image host base and inserted
        // into the editor. Any other code shows the server's message.
        if (result.code() == 1) {
            img_path = result.parsePath();
            mEditor.insertImage("http://img.example/" + img_path, "dachshund");
        } else {
            toast(result.str());
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        // On failure the loading dialog is dismissed and imageTask is kept, so onDestroyView may
        // still call cancel on it.
        super.onError(handle, error);
        ((ActivityUploadDish) getActivity()).dialogDismiss();
    }
}
