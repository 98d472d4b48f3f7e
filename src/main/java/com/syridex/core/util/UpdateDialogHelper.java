/*
 * Shows an update prompt for a given VersionInfo and acts on the user's choice. showUpdateDialog
 * builds the message and passes positiveListener and negativeListener into the dialog. The
 * positive path installs an already downloaded APK when isLatestApk confirms its version code, and
 * otherwise starts UpdateVersionService to download it. The force_upgrade flag runs through every
 * step: it changes the negative label, blocks cancelling, keeps the dialog open after a download
 * starts, and finishes the Activity or goes home when the user declines.
 */
package com.syridex.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.syridex.file.FileUtils;
import com.syridex.file.ResourceUtils;
import com.syridex.core.R2;
import com.syridex.core.bean.VersionInfo;
import com.syridex.core.service.UpdateVersionService;

import java.io.File;

public class UpdateDialogHelper {

	/**
	 * Must be an Activity when force_upgrade is set, because the negative button casts it in order
	 * to finish it.
	 */
	private Context context;
	private VersionInfo versionInfo;

	public UpdateDialogHelper(Context context, VersionInfo versionInfo) {
		this.context = context;
		this.versionInfo = versionInfo;
	}

	/**
	 * Holds the one dialog this helper shows; each new call to showUpdateDialog dismisses the
	 * previous one first.
	 */
	private Dialog dialog;

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void showUpdateDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
		try {
			String description = "";
			if (versionInfo.descriptions != null
					&& versionInfo.descriptions.length > 0) {
				StringBuilder stringBuilder = new StringBuilder();
				// Joins the lines with "\n" and adds none after the last, e.g. {"a","b"} gives
				// "a\nb"; with no lines a default message built from the app name is used instead.
				for (int i = 0; i < versionInfo.descriptions.length; i++) {
					stringBuilder.append(versionInfo.descriptions[i]);
					if (i != versionInfo.descriptions.length - 1) {
						stringBuilder.append("\n");
					}
				}
				description = stringBuilder.toString();
			} else {
				description = ResourceUtils.getString(R2.string.app_name)
						+ "发布了新的版本，\n内容更加精彩，快去看看吧";
			}
			dialog = DialogUtils
					.showSimpleAlert(
							context,
							"更新提示",
							description,
							"马上下载",
							versionInfo.force_upgrade ? "退出" : "一会再说",
							positiveListener, negativeListener);
			// A forced upgrade can't be dismissed by back or an outside touch, so the user must
			// pick one of the two buttons.
			if (versionInfo.force_upgrade) {
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
			}
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (versionInfo.force_upgrade) {
						goHome();
					}
				}
			});

		} catch (Exception e) {
			// Any failure is only printed; dialog may then still refer to an earlier, dismissed
			// dialog, so isDialogShowing returns false.
			e.printStackTrace();
		}
	}

	/**
	 * Field initializers run before the constructor body, so both listeners already exist when
	 * showUpdateDialog passes them to the dialog.
	 */
	private View.OnClickListener negativeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (versionInfo.force_upgrade) {
				((Activity) context).finish();
			}
		}
	};

	private View.OnClickListener positiveListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String downloadUrl = versionInfo.download_url;
			String apkFilePath = FileUtils
					.getDownloadPath(downloadUrl);
			File apkFile = new File(apkFilePath);
			// Reuses a cached APK only when the file parses as a package whose versionCode equals
			// latest_version_code; e.g. a cached 41 with latest 42 starts a fresh download.
			if (apkFile.exists() && isLatestApk(apkFilePath)) {
				installApk(downloadUrl);
			} else {
				Intent intent = new Intent(context, UpdateVersionService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(intent);
			}
			// In a forced upgrade the dialog stays up, so the user can't go on using the current
			// version.
			if (!versionInfo.force_upgrade && dialog != null) {
				dialog.dismiss();
			}
		}
	};

	private void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}

	private boolean isLatestApk(String apkFilePath) {
		PackageInfo packageInfo = context.getPackageManager()
				.getPackageArchiveInfo(apkFilePath,
						PackageManager.GET_ACTIVITIES);
		// getPackageArchiveInfo gives null for a file that isn't a readable package, which counts
		// as not the latest.
		return packageInfo != null
				&& packageInfo.versionCode == versionInfo.latest_version_code;
	}

	public void installApk(String apkUrl) {
		startInstall(apkUrl);
	}

	private void startInstall(String apkUrl) {
		// Resolves the path with the same FileUtils.getDownloadPath call as positiveListener, so
		// both must map a URL to the same file.
		Uri uri = Uri.fromFile(new File(FileUtils.getDownloadPath(apkUrl)));
		Intent intent1 = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the install screen start from a context that isn't an Activity.
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent1);
	}

}
