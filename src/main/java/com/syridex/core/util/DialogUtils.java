/*
 * Builds and shows Android dialogs. Three factories wrap a caller's view in a full-window
 * AlertDialog, a fullscreen AlertDialog or a plain transparent Dialog, and then hand the dialog to
 * a DialogCallback. The rest inflate fixed layouts: a title-and-content confirm box, and word-card
 * notices pinned near the top of the screen that the retry and quit prompts reuse. Every method
 * calls show() before setting the window's content, and each returns a dialog that is already
 * visible. Buttons with no listener of their own fall back to dismissing the dialog.
 */
package com.syridex.core.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.file.ResourceUtils;
import com.syridex.file.ScreenUtils;
import com.syridex.core.R;
import com.syridex.core.callback.DialogCallback;
import com.syridex.core.ui.HimiTextView;

public class DialogUtils {


    /**
     * Fallback texts that buildSimpleAlert uses when the title, content or button labels are null;
     * an empty string is kept as it is.
     */
    private static final String DEFAULT_TITLE = "提示";
    private static final String DEFAULT_MESSAGE = "您确定吗？";
    private static final String DEFAULT_OK = "确定";
    private static final String DEFAULT_CANCEL = "取消";

    private static final int ZERO = 0;


    /**
     * The dialog is already showing with the view attached when onDialogReady runs, so the
     * callback can find views or add listeners on it.
     */
    public static Dialog createDialog(Context context, View view, DialogCallback callback) {
        final Dialog dialog = newAlertDialog(context);
        attachView(dialog, view);
        if (callback != null) {
            callback.onDialogReady(dialog);
        }

        return dialog;
    }

    public static Dialog createFullScreenDialog(Context context, View view, DialogCallback callback) {
        final Dialog dialog = newAlertDialog(context);
        // The fullscreen flag is set after show() but before the view is attached, and it hides
        // the status bar for this dialog's window.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        attachView(dialog, view);
        if (callback != null) {
            callback.onDialogReady(dialog);
        }

        return dialog;
    }

    public static Dialog createTransparentDialog(Context context, View view, DialogCallback callback) {
        // A plain Dialog rather than an AlertDialog, so the transparent background set in
        // newPlainDialog shows through around the caller's view.
        final Dialog dialog = newPlainDialog(context);
        attachView(dialog, view);
        if (callback != null) {
            callback.onDialogReady(dialog);
        }

        return dialog;
    }

    /**
     * Stretches the window to match the parent and centers it, so the caller's view decides its
     * own visible size; the returned Window is not used by the callers here.
     */
    private static Window attachView(Dialog dialog, View view) {
        Window window = dialog.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        window.setContentView(view);
        return window;
    }

    private static Dialog newAlertDialog(Context context) {
        Dialog dialog = new AlertDialog.Builder(context).create();
        // show() comes first because an AlertDialog installs its own layout when it is first
        // shown, which would replace content set earlier.
        dialog.show();
        return dialog;
    }

    private static Dialog newPlainDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.show();

        final Window window = dialog.getWindow();
        // Clearing the background removes the default dialog frame, leaving only the attached view
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /*--------------------------------------    独立的对话框     -----------------------------------*/

    public static Dialog showSimpleAlert(Context context, String title, String content,
                                         String confirm, String cancel,
                                         View.OnClickListener onConfirmClick,
                                         View.OnClickListener onCancelClick) {
        // Type 0 selects the layout that shows a title and centered content, and no key listener
        // is set.
        return buildSimpleAlert(context, 0, title, content, confirm, cancel, onConfirmClick, onCancelClick, null);
    }

    private static Dialog buildSimpleAlert(Context context, int type, String title, String content,
                                           String confirm, String cancel, final View.OnClickListener onConfirmClick,
                                           final View.OnClickListener onCancelClick, DialogInterface.OnKeyListener onKeyListener) {
        final Dialog dialog = new AlertDialog.Builder(context).create();
        final View view = ResourceUtils.getLayoutInflater().inflate(R.layout.dialog_simple_alert, null);

        // The layout is set on the window after show(), for the same reason as in newAlertDialog.
        dialog.show();
        dialog.getWindow().setContentView(view);
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }

        Button confirmButton = (Button) view.findViewById(R.id.ok);
        confirmButton.setText(confirm == null ? DEFAULT_OK : confirm);
        // A null confirm listener falls back to a handler that only dismisses; a supplied listener
        // replaces it, so it must dismiss the dialog itself if needed.
        confirmButton.setOnClickListener(onConfirmClick == null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } : onConfirmClick);

        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setText(cancel == null ? DEFAULT_CANCEL : cancel);
        cancelButton.setOnClickListener(onCancelClick == null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        } : onCancelClick);

        // Only type 0 fills the title and the content text and makes the content visible; type 1
        // and any other value leave the layout's own text.
        switch (type) {
            case 0: //普通的中间文字的提示框
                TextView titleText = (TextView) view.findViewById(R.id.title);
                titleText.setText(title == null ? DEFAULT_TITLE : title);

                view.findViewById(R.id.simple_content).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.simple_content))
                        .setText(content == null ? DEFAULT_MESSAGE : content);
                break;
            case 1:
                break;
        }

        return dialog;
    }

    public static Dialog showRetryDialog(final Context context, View.OnClickListener onConfirm) {
        // Reuses the word-card notice with the Chinese font and no cancel listener, so the no
        // button just dismisses.
        Dialog dialog = showWordCardNotice(context, context.getString(R.string.prompt_retry), FontManager.getChineseTypeface(context.getAssets()), null, onConfirm);
        // findViewById works on the dialog because the notice layout is its window's content; the
        // two images are then swapped for the retry artwork.
        ImageView no = (ImageView) dialog.findViewById(R.id.btn_no);
        ImageView yes = (ImageView) dialog.findViewById(R.id.btn_yes);
        no.setImageResource(R.drawable.btn_cancle);
        yes.setImageResource(R.drawable.btn_try);
        return dialog;
    }

    public static Dialog showQuitDialog(final Context context, View.OnClickListener onConfirm) {

        // Passing null for cancel makes the no button fall back to dismissing.
        return showQuitNotice(context, null, onConfirm);

    }


    public static Dialog showQuitNotice(Context context, View.OnClickListener onCancel, View.OnClickListener onConfirm) {
        return showNoticeDialog(context, context.getString(R.string.quit_notice), onCancel, onConfirm);
    }

    /**
     * No typeface is passed, so the text keeps the layout's font.
     */
    public static Dialog showNoticeDialog(Context context, String text, final View.OnClickListener cb, final View.OnClickListener onConfirmListener) {

        return showWordCardNotice(context, text, null, cb, onConfirmListener);

    }

    public static Dialog showWordCardNotice(final Context context, String text, Typeface typeface, final View.OnClickListener cb, final View.OnClickListener onConfirmListener) {

        final Dialog dialog = new AlertDialog.Builder(context).create();
        final View view = ResourceUtils.getLayoutInflater().inflate(R.layout.wordcard_notice_dialog, null);

        dialog.show();
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Full width, height wrapping the content, gravity left-top and lp.y of 30dp, so the card
        // sits 30dp below the top edge rather than centered.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.y = ScreenUtils.dpToPx(30);
        w.setAttributes(lp);
        w.setGravity(Gravity.LEFT | Gravity.TOP);
        w.setContentView(view);
        // Only the buttons close it; touches outside the card are ignored.
        dialog.setCanceledOnTouchOutside(false);

        // A null or empty text leaves the layout's text untouched, and the typeface is applied
        // only when there is text to set.
        if (!TextUtils.isEmpty(text)) {
            ((HimiTextView) view.findViewById(R.id.tv_content)).setText(text);
            if (typeface != null) {
                ((HimiTextView) view.findViewById(R.id.tv_content)).setTypeface(typeface);
            }
        }

        // A null cb falls back to plain dismissal; a supplied cb replaces it and must dismiss the
        // dialog itself.
        if (cb != null) view.findViewById(R.id.btn_no).setOnClickListener(cb);
        else {
            view.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // Unlike btn_no there is no dismiss fallback here; the confirm listener is set as given,
        // so closing the dialog on confirm is up to the caller.
        view.findViewById(R.id.btn_yes).setOnClickListener(onConfirmListener);

        return dialog;

    }


    /**
     * The tips card sits 10dp below the top; only btn_close dismisses it, since outside touches
     * are ignored.
     */
    public static Dialog showDubTips(Context context) {

        final Dialog dialog = new AlertDialog.Builder(context).create();
        final View view = ResourceUtils.getLayoutInflater().inflate(R.layout.dialog_dub_tips, null);

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.y = ScreenUtils.dpToPx(10);
        w.setAttributes(lp);
        w.setGravity(Gravity.LEFT | Gravity.TOP);
        w.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Same placement and close behavior as showDubTips, using the chat tips layout.
     */
    public static Dialog showChatTips(Context context) {

        final Dialog dialog = new AlertDialog.Builder(context).create();
        final View view = ResourceUtils.getLayoutInflater().inflate(R.layout.dialog_chat_tips, null);

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.y = ScreenUtils.dpToPx(10);
        w.setAttributes(lp);
        w.setGravity(Gravity.LEFT | Gravity.TOP);
        w.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }
}
