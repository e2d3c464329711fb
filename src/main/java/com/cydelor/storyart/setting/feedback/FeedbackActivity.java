/*
 * Runs the feedback screen: the user types an email and a description, attaches up to three
 * images, and submits them with device details. onCreate sets the layout, wires views in
 * initViews, then builds the image manager, the dialogs helper and the device-info collector; each
 * of these looks up views in the layout, so the layout must be set first. The helpers report back
 * only through the shared handler by message code, while the activity calls into them directly. A
 * successful submit ends when its dialog closes, which clears the images and finishes the
 * activity.
 */
package com.cydelor.storyart.setting.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.common.utils.ToastUtils;
import com.cydelor.storyart.common.media.IoUtils;
import com.cydelor.storyart.setting.RenameDialogs;
import com.cydelor.storyart.setting.SettingWebActivity;
import com.cydelor.storyart.setting.feedback.upload.FeedbackHandler;

import instagramstory.maker.unfold.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends Activity implements View.OnClickListener {

    private ImageView backButton;
    private TextView submitView;
    private EditText emailEdit;
    private ImageView emailIcon;
    private View emailLine;
    private EditText descriptionEdit;
    private TextView attachImageView;
    private TextView safeInfoView;

    private FeedbackDeviceInfo deviceInfo;
    private FeedbackDialogs dialogs;
    private FeedbackImageManager imageManager;
    private Dialog loadingDialog;

    /**
     * 回到初始状态
     */
    private void resetFocus() {
        // Reached only through handler code 4, just before finish.
        imageManager.clearImages();
        emailEdit.setFocusable(true);
        emailEdit.setFocusableInTouchMode(true);
        descriptionEdit.setFocusable(false);
        descriptionEdit.setFocusableInTouchMode(true);
    }

    /**
     * One dispatch point for helper messages: 1 comes from confirming the remove-image dialog, 2
     * from tapping an attached image row, 3 from a file over the size limit, and 4 from closing
     * the message dialog while it shows the success text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Removes the row that was tapped before code 2 opened the dialog, then
                    // re-checks the button because the image count changed.
                    imageManager.removeSelected();
                    updateSubmitState();
                    break;
                case 2:
                    dialogs.showExitDialog();
                    break;
                case 3:
                    dialogs.showMessage(getResources().getString(R.string.setting_feedback_less_than_3mb));
                    break;
                case 4:
                    resetFocus();
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        emailEdit = (EditText) findViewById(R.id.editText_email);
        focusEditText(emailEdit);

        emailIcon = (ImageView) findViewById(R.id.email_icon);
        emailLine = findViewById(R.id.email_line);
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Switches the icon and underline between an empty look and a filled look; each
                // edit also re-evaluates the submit button.
                if (s.length() == 0) {
                    emailIcon.setImageResource(R.drawable.feedback_email_selector);
                    emailLine.setBackgroundColor(Color.parseColor("#cccccc"));
                } else {
                    emailIcon.setImageResource(R.drawable.feedback_email_pre);
                    emailLine.setBackgroundColor(Color.parseColor("#ff3c5e"));
                }
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        descriptionEdit = (EditText) findViewById(R.id.editText_description);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        attachImageView = (TextView) findViewById(R.id.attach_image);
        attachImageView.setOnClickListener(this);

        submitView = (TextView) findViewById(R.id.sumbit);
        submitView.setOnClickListener(this);

        // Built once, shown by submitFeedback during its fixed wait, and dismissed in onDestroy if
        // still open.
        loadingDialog = new Dialog(this, R.style.Theme_dialog);
        loadingDialog.setContentView(R.layout.dialog_feedback_loading);

        safeInfoView = (TextView) findViewById(R.id.tv_safe_info);
        // The string resource is parsed as HTML before display; tapping the view opens the policy
        // page in SettingWebActivity with its title under "text" and its address under "http".
        safeInfoView.setText(Html.fromHtml(getResources().getString(R.string.setting_feedback_privacy_policy_redline)));
        safeInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingWebActivity.class);
                intent.putExtra("text",getResources().getString(R.string.about_privacy));
                intent.putExtra("http", "http://res.company.example/aboutus/src/policy.html");
                startActivity(intent);
            }
        });
    }

    private Dialog emailErrorDialog = null;

    public static boolean isValidEmail(String email){
        if(email == null){
            return false;
        }
        String emailPattern="^[a-z0-9A-Z_+]+([-\\.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(email);
        if(matcher.matches()){
            return true;
        }else{
            return false;
        }
    }

    private void submitFeedback() {
        // Checks the network first and only shows a toast when offline. A description that is
        // empty or only whitespace then brings up the message dialog instead of posting.
        if (!IoUtils.isNetworkConnected(getApplicationContext())) {
            ToastUtils.showShortToastRes(FeedbackActivity.this, R.string.sns_msg_network_unavailable);

        } else {
            if(TextUtils.isEmpty(descriptionEdit.getText())||TextUtils.isEmpty(descriptionEdit.getText().toString().trim())){
                dialogs.showMessage(getResources().getString(R.string.setting_feedback_problem_description));
                return;
            }
            // deviceInfo is null when its constructor threw in onCreate; then nothing is posted,
            // but the loading dialog and success message below still appear.
            if (deviceInfo != null) {
                deviceInfo.setEmail(emailEdit.getText().toString());
                deviceInfo.setDescription(descriptionEdit.getText().toString());
                deviceInfo.setImages(imageManager.getFilePaths());
                FeedbackHandler.postFeedback(getApplicationContext(), deviceInfo);
            }
            // The success message follows a fixed 3000 ms wait, independent of what postFeedback
            // does.
            loadingDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Avoids touching dialogs if the activity started finishing during the wait,
                    // for example after back was pressed.
                    if (isFinishing()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    dialogs.showMessage(getResources().getString(R.string.setting_feedback_dialog_successfully_submitted));
                }
            }, 3000);
        }
    }

    /**
     * Disabled only when there are no images, no email text and no description; any one of them
     * enables it, and the stricter checks run on click.
     */
    private void updateSubmitState() {
        if(imageManager.getImageUris().size() == 0 && TextUtils.isEmpty(emailEdit.getText())
                && TextUtils.isEmpty(descriptionEdit.getText())){
            submitView.setEnabled(false);

        }else{
            submitView.setEnabled(true);
        }
    }

    /**
     * Focuses the field and asks the window to keep the soft keyboard shown, so the email box is
     * ready when the screen opens.
     */
    public void focusEditText(EditText mail) {
        mail.setFocusable(true);
        mail.setFocusableInTouchMode(true);
        mail.requestFocus();
        // 默认弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 matches the picker launched from the attach button; the manager itself rejects
        // files over its limit by sending code 3.
        if (requestCode == 100 && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                imageManager.addImage(uri);
                updateSubmitState();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // An open dialog is closed first and consumes the press; back leaves the screen only when
        // no dialog is open.
        if (dialogs.handleBack()) {
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.sumbit:
                // An empty or invalid email opens a dialog whose confirm button only dismisses it;
                // submitFeedback runs only for a valid email.
                if(TextUtils.isEmpty(emailEdit.getText().toString()) || !isValidEmail(emailEdit.getText().toString())){
                    emailErrorDialog = RenameDialogs.showDialog(this, null, getResources().getString(R.string.str_feedback_email_invalid_hint)
                            , getResources().getString(R.string.dialog_confirm), null, new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    if (emailErrorDialog != null && emailErrorDialog.isShowing()) {
                                        try {
                                            emailErrorDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, null);
                }else{
                    submitFeedback();
                }
                break;
            case R.id.attach_image:
                // Three images is the cap. Below it, the system picker opens for any image type;
                // if no app can handle the intent, the exception is only logged.
                if (!imageManager.canAddImage()) {
                    dialogs.showMessage(getResources().getString(R.string.setting_feedback_3_images_msg));

                } else {
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setType("image/*");
                    try {
                        startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();

        // Both helpers find their views in this layout and talk back through the handler, so they
        // are created after setContentView.
        imageManager = new FeedbackImageManager(this, handler);
        dialogs = new FeedbackDialogs(this, handler);
        // The constructor declares Exception; on failure deviceInfo stays null, which
        // submitFeedback and the pause/resume hooks check.
        try {
            deviceInfo = new FeedbackDeviceInfo(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a still-open loading dialog before destruction keeps its window from leaking.
        if(loadingDialog!=null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GLSurfaceView needs its host's pause and resume forwarded so its render thread follows
        // the activity.
        if (deviceInfo != null) { deviceInfo.pauseGl(); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (deviceInfo != null) { deviceInfo.resumeGl(); }
    }

}
