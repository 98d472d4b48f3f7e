/*
 * Loads images into views through Fresco, either by handing a URI string to setImageURI or by
 * building a DraweeController. Controller-based loads can attach a postprocessor, play animations
 * automatically, loop an animation without end, or resize a view whose width or height is
 * WRAP_CONTENT to match the decoded image. Each new controller is handed to the target view, which
 * then fetches the image and calls back into the listener defined here.
 */
package com.syridex.core.util;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.animated.base.AbstractAnimatedDrawable;
import com.facebook.imagepipeline.animated.base.AnimatedDrawable;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.reflect.Field;

public class ImageLoader {

    public static void loadImageUri(String uri, ImageView target) {
        // Passes an empty base, so uri is parsed exactly as given.
        loadImageUriWithBase("", uri, target);
    }

    public static void loadImageRes(int res, ImageView target) {
        target.setImageURI(Uri.parse("res:///" + res));
    }

    /**
     * base and uri are joined by plain concatenation with no separator added; a null target is
     * ignored.
     */
    public static void loadImageUriWithBase(String base, String uri, ImageView target) {
        if (target != null) {
            target.setImageURI(Uri.parse(base + uri));
        }
    }

    /**
     * 加载一张经过处理的图片
     */
    public void loadPostprocessedImage(Context context, String uri, SimpleDraweeView target, BasePostprocessor postprocessor) {
        // The postprocessor runs on the decoded bitmap before the image is shown.
        Uri sourceUri = Uri.parse(uri);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(sourceUri)
                .setPostprocessor(postprocessor)
                .build();

        // Passing the view's current controller lets Fresco reuse it instead of allocating a new
        // one.
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(target.getController())
                .build();

        target.setController(controller);
    }

    /**
     * 加载GIF动画
     * @param shouldAutoPlay 是否自动播放
     */
    public void loadAnimatedImage(String uri, SimpleDraweeView target, boolean shouldAutoPlay) {

        // Auto-play starts the animation as soon as it is ready; otherwise the image is loaded
        // through the resizing path and its animation is not started.
        if (shouldAutoPlay) {
            Uri sourceUri = Uri.parse(uri);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(sourceUri)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(target.getController())
                    .setAutoPlayAnimations(true)
                    .build();

            target.setController(controller);
        }else {
            loadFrescoImage("", uri, target);
        }

    }

    /**
     * 载入一张Fresco图
     */
    public static void loadFrescoImage(String base, String uri, SimpleDraweeView target) {
        loadFrescoImageWithCallback(base, uri, target, null);
    }

    /**
     * Assumes the target already has layout params; the listener writes into that same object and
     * sets it again once the final image arrives.
     */
    public static void loadFrescoImageWithCallback(String base, String uri, final SimpleDraweeView target, final OnImageReadyListener onImageReadyListener) {
        final ViewGroup.LayoutParams layoutParams = target.getLayoutParams();

        BaseControllerListener myControllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable Object imageInfo,
                    @Nullable Animatable anim) {
                resizeToImage(id, (ImageInfo)imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                logIntermediate(id, (ImageInfo) imageInfo);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }

            //onFinalImageSet属于图片成功加载后会走的回调，去改变View的大小
            public void resizeToImage(String id, @Nullable ImageInfo imageRectangle, @Nullable Animatable animatable) {
                // Nothing happens when no ImageInfo arrives, and onImageReady is called before the
                // layout changes.
                if (imageRectangle != null) {
                    if (onImageReadyListener != null) {
                        onImageReadyListener.onImageReady();
                    }

                    int height = imageRectangle.getHeight();
                    int width = imageRectangle.getWidth();
                    // If both sides wrap, the view takes the image's pixel size; if neither wraps,
                    // the params stay as they were but are still set again.
                    if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        layoutParams.width = width;
                        layoutParams.height = height;
                    }else if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        // Keeps the aspect ratio. For example, a fixed height of 200 with a
                        // 400x100 image gives a width of 400*200/100 = 800. A negative height such
                        // as MATCH_PARENT uses the view's measured height instead.
                        layoutParams.width = (int) ((float)(width * (layoutParams.height >= 0 ? layoutParams.height : target.getHeight())) / height);
                    }else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        // Same rule for height: a fixed width of 300 with a 400x100 image gives a
                        // height of 100*300/400 = 75.
                        layoutParams.height = (int) ((float) height * (layoutParams.width >= 0 ? layoutParams.width : target.getWidth()) / width);
                    }

                    target.setLayoutParams(layoutParams);
                }
            }

            //渐进式加载的中间图片回调，只打印日志
            public void logIntermediate(String id, @Nullable ImageInfo imageRectangle) {
                // Intermediate images from progressive loading are only logged and never resize
                // the view.
                Log.d("TAG", "Intermediate image received");
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(myControllerListener)
                .setUri(Uri.parse(base + uri))
                .build();
        target.setController(controller);
    }

    /**
     * 加载一个循环的动画-。-
     */
    public static void loadLoopingAnimation(SimpleDraweeView target, int resId) {
        // A null target is ignored.
        if (target != null) {

            BaseControllerListener myControllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable Object imageInfo,
                        @Nullable Animatable anim) {
                    startLoopingAnimation(id, (ImageInfo)imageInfo, anim);
                }

                public void startLoopingAnimation(String id, @Nullable ImageInfo imageRectangle, @Nullable Animatable animatable) {
                    if (animatable != null) {
                        try {
                            // The cast and the reflection share one try block, so an animatable of
                            // another type or a missing field only prints the error.
                            AnimatedDrawable drawable = (AnimatedDrawable)animatable;

                            // Sets the private mLoopCount of Fresco's animated drawable to
                            // Integer.MAX_VALUE so the animation keeps looping.
                            Field mLoopCountField = AbstractAnimatedDrawable.class.getDeclaredField("mLoopCount");
                            mLoopCountField.setAccessible(true);
                            mLoopCountField.set(drawable, Integer.MAX_VALUE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // start() runs even when the loop count could not be changed, so the
                        // animation still plays with its own loop count.
                        animatable.start();
                    }
                }
            };

            // CENTER_INSIDE scales the animation down to fit the view without cropping and never
            // enlarges it.
            target.getHierarchy()
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse("res:///" + resId))
                    .setControllerListener(myControllerListener)
                    .build();

            target.setController(controller);
        }
    }

    /**
     * Called once the final image has arrived with its info, just before the view is resized.
     */
    public interface OnImageReadyListener{
        void onImageReady();
    }
}
