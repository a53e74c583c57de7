/*
 * Tab content that only inflates sent_layout and has no behaviour of its own.
 */
package com.jalsaro.ride;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent ignores the root's layout params.
        View sentView=inflater.inflate(R.layout.sent_layout,null);
        return sentView;
    }
}
