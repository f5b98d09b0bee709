// Stand-in for Matisse (com.zhihu.matisse.SelectionCreator): the picker options of Matisse.from(..).choose(..);
// forResult starts the platform image picker (ACTION_GET_CONTENT, the chosen MIME types, several images
// allowed when maxSelectable > 1) for the request code.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectionCreator {
    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    /**
     * Unlike Matisse, whose own gallery uses these settings for numbered check marks, a camera
     * cell, thumbnail size and image loading, this stub stores countable, capture,
     * captureStrategy, thumbnailScale and imageEngine but never reads them.
     */
    private boolean countable;
    private int maxSelectable = 1;
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private float thumbnailScale = 0.5f;
    private ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        if (maxSelectable < 1) throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        if (scale <= 0f || scale > 1f) throw new IllegalArgumentException("Thumbnail scale must be between (0.0, 1.0]");
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    /** The platform picker intent for these options. */
    public Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        List<String> types = new ArrayList<>();
        boolean allImages = true;
        boolean allVideos = true;
        if (mimeTypes != null) {
            for (MimeType type : mimeTypes) {
                types.add(type.toString());
                allImages &= type.toString().startsWith("image/");
                allVideos &= type.toString().startsWith("video/");
            }
        }
        if (types.isEmpty()) {
            intent.setType("*/*");
        } else if (allImages) {
            intent.setType("image/*");
        } else if (allVideos) {
            intent.setType("video/*");
        } else {
            intent.setType("*/*");
        }
        if (types.size() > 0) intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        // Matisse caps the picks at maxSelectable. Here the platform picker only gets
        // EXTRA_ALLOW_MULTIPLE, which carries no count, so nothing limits how many items are
        // picked.
        if (maxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        return intent;
    }

    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) return;
        Intent intent = buildIntent();
        Fragment fragment = matisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
