/*
 * Screenshot page: shows the screenshot file and name that ConfigManager holds, with a button that
 * asks MainActivity to download a new one. refresh rereads both from ConfigManager each time; the
 * view is filled once when created and again whenever refresh is called.
 */
package com.lorleza.android.timebosscloud;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleza.android.timebosscloud.AppData.ConfigManager;

import java.io.File;

/**
 * The screenshot page (local mode): the last downloaded screenshot and its name.
 */
public class ScreenshotFragment extends Fragment {
    /**
     * Set in onCreateView; refresh uses them, so it must not run before the view exists.
     */
    private ImageView imageView;
    private TextView nameText;

    public static ScreenshotFragment newInstance() {
        return new ScreenshotFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_screenshot, container, false);
        imageView = v.findViewById(R.id.fragment_screenshot_imageView);
        nameText = v.findViewById(R.id.fragment_screenshot_textViewName);
        v.findViewById(R.id.fragment_screenshot_buttonRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).startScreenshotDownload();
            }
        });
        refresh();
        return v;
    }

    public void refresh() {
        File file = ConfigManager.getInstance().getScreenshotFile();
        nameText.setText(ConfigManager.getInstance().getScreenshotName());
        // With no file the image is cleared; BitmapFactory.decodeFile also gives null for a file
        // it cannot decode, which clears the image as well.
        imageView.setImageBitmap(file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null);
    }
}
