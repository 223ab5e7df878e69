/*
 * Pager page for one photo. newInstance packs asset path, title, caption and caption visibility
 * into the arguments Bundle and hands the loader over directly. onCreate reads the visibility and
 * makes a loader if none was given. onCreateView fills the texts and starts the photo load, with
 * the view tag linking the request to ImageLoadTask, and setCaptionsVisible changes the panel
 * later.
 */
package com.BeltaZa.WallpaperMobileLegend;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: the photo, and a caption panel with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    /**
     * Not in the arguments, so it is lost when the system recreates the fragment.
     */
    private BitmapLoader loader;
    /**
     * Current caption state; setCaptionsVisible may change it before or after the view exists.
     */
    private boolean captionsVisible;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, BitmapLoader loader) {
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to shown when the argument is absent.
        captionsVisible = getArguments().getBoolean(ARG_CAPTIONS_VISIBLE, true);
        if (loader == null) {
            // A page restored by the pager has no loader handed in.
            loader = BitmapLoader.create(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(captionsVisible ? View.VISIBLE : View.GONE);

        String asset = args.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // The tag is set before load, so a callback arriving at any point finds it matching.
        photo.setTag(asset);
        BitmapDrawable drawable = loader.load(asset, new ImageLoadTask(photo, asset));
        // A cached image comes back at once and is shown here, and clearing the tag makes any
        // later callback leave the view alone. A missing asset returns null and never calls back,
        // leaving the view empty.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the caption panel; a panel that appears fades in when animate is set.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        captionsVisible = visible;
        // Before onCreateView there is no panel; the stored flag is applied when the view is
        // built.
        if (captionPanel == null) {
            return;
        }
        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate && visible) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.post(new AnimationStarter(captionPanel, fade));
        }
    }
}
