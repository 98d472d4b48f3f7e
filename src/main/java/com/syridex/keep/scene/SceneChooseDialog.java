/*
 * Full-screen dialog offering two scenes as radio buttons, then reporting the chosen scene id
 * through SceneChosenListener. The caller sets the ids and the listener through chained setters
 * before showing it. onCreate sizes the window and fills the buttons from two typed-array
 * resources. The start button's click dismisses the dialog and passes the checked scene's id to
 * the listener.
 */
package com.syridex.keep.scene;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syridex.file.ScreenUtils;
import com.syridex.keep.KeepResources;

import java.util.List;

/**
 * 功能描述：选择场景Dialog.
 *
 */
public class SceneChooseDialog extends Dialog implements View.OnClickListener {

    private SceneChosenListener listener;
    /**
     * Only the first two entries are used. Each id is an index into the scene image and scene name
     * arrays, and is also the value reported to the listener.
     */
    private List<Integer> sceneIds;
    private RadioGroup sceneGroup;

    public SceneChooseDialog(Context context) {
        super(context, KeepResources.style.ChooseSceneDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(KeepResources.layout.keep_dialog_choose_sence);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = ScreenUtils.screenHeight;
        p.height = ScreenUtils.screenWidth;
        getWindow().setAttributes(p);
        // Runs once, when the dialog is first created, so setSceneIds must be called before the
        // first show.
        populateScenes();
    }

    private void populateScenes() {
        // With fewer than two ids the buttons keep their layout defaults and the start button gets
        // no click listener.
        if (sceneIds == null || sceneIds.size() < 2) return;
        Resources r = getContext().getResources();
        TypedArray sceneDrawables = r.obtainTypedArray(KeepResources.array.keep_scene_island);
        TypedArray sceneTitles = r.obtainTypedArray(KeepResources.array.keep_scene_name);
        RadioButton scene1 = (RadioButton) findViewById(KeepResources.id.keep_rb_sence_1);
        // Each button shows the scene image above its text and the scene-name drawable below it.
        // setBounds is needed because setCompoundDrawables does not size drawables itself.
        Drawable scene1Drawable = r.getDrawable(sceneDrawables.getResourceId(sceneIds.get(0), 1));
        scene1Drawable.setBounds(0, 0, scene1Drawable.getMinimumWidth(), scene1Drawable.getMinimumHeight());
        Drawable scene1title = r.getDrawable(sceneTitles.getResourceId(sceneIds.get(0), 1));
        scene1title.setBounds(0, 0, scene1title.getMinimumWidth(), scene1title.getMinimumHeight());
        scene1.setCompoundDrawables(null, scene1Drawable, null, scene1title);
        RadioButton scene2 = (RadioButton) findViewById(KeepResources.id.keep_rb_sence_2);
        Drawable scene2Drawable = r.getDrawable(sceneDrawables.getResourceId(sceneIds.get(1), 1));
        scene2Drawable.setBounds(0, 0, scene2Drawable.getMinimumWidth(), scene2Drawable.getMinimumHeight());
        Drawable scene2title = r.getDrawable(sceneTitles.getResourceId(sceneIds.get(1), 0));
        scene2title.setBounds(0, 0, scene2title.getMinimumWidth(), scene2title.getMinimumHeight());
        scene2.setCompoundDrawables(null, scene2Drawable, null, scene2title);
        // TypedArrays must be recycled once read, so both are released here after the last lookup.
        sceneDrawables.recycle();
        sceneTitles.recycle();
        sceneGroup = (RadioGroup) findViewById(KeepResources.id.keep_rg_scene_group);
        // The first scene is preselected, so a click with no change reports sceneIds.get(0).
        sceneGroup.check(KeepResources.id.keep_rb_sence_1);
        findViewById(KeepResources.id.keep_start).setOnClickListener(this);
        // Tapping outside cannot cancel the dialog; it closes only through the start button.
        this.setCanceledOnTouchOutside(false);
    }

    public SceneChooseDialog setSceneIds(List<Integer> ids) {
        sceneIds = ids;
        return this;
    }


    public SceneChooseDialog setListener(SceneChosenListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
        if (listener != null) {
            // Any checked button other than the first reports sceneIds.get(1).
            boolean first = sceneGroup.getCheckedRadioButtonId() == KeepResources.id.keep_rb_sence_1;
            listener.onSceneChosen(first ? sceneIds.get(0) : sceneIds.get(1));
        }
    }

    public interface SceneChosenListener {
        void onSceneChosen(int scene);
    }
}
