/*
 * Shows the fragment_essay_item layout with no added behaviour.
 */
package com.cyremex.education.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyremex.education.R;

public class SecondFragment extends Fragment {

    /**
     * The framework uses this constructor when it recreates the fragment, so it takes no
     * arguments.
     */
    public SecondFragment() {
        // Required empty public constructor
    }

    /**
     * attachToRoot is false because the fragment manager attaches the view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_essay_item, container, false);
    }
    /**
     * Only calls the superclass; no views are looked up or wired.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
