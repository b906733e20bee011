// Stand-in for the ExVidPlayer library's ExVpCompleteFragment, written for this project: a fragment
// that plays its "urls" argument from "currentIndex" on in a VideoView, going on to the next at the end.
package com.veer.exvidplayer.VideoPlayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class ExVpCompleteFragment extends Fragment {
    private VideoView video;
    private ArrayList<String> urls;
    private int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        urls = args.getStringArrayList("urls");
        index = savedInstanceState != null ? savedInstanceState.getInt("currentIndex")
                : args.getInt("currentIndex", 0);
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0xFF000000);
        video = new VideoView(inflater.getContext());
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        video.setMediaController(new MediaController(inflater.getContext()));
        video.setOnCompletionListener(mp -> {
            if (urls != null && index + 1 < urls.size()) play(index + 1);
        });
        if (urls != null && index >= 0 && index < urls.size()) play(index);
        return root;
    }

    private void play(int i) {
        index = i;
        video.setVideoURI(Uri.parse(urls.get(i)));
        video.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (video != null) video.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (video != null) video.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        video.stopPlayback();
        video = null;
    }
}
