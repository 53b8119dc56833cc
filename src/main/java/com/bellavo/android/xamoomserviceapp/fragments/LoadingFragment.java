package com.bellavo.android.xamoomserviceapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellavo.android.xamoomserviceapp.R;

/**
 * Progress overlay that is added over the current screen while a request runs. Its layout is
 * clickable, so the screen below takes no taps meanwhile.
 */
public class LoadingFragment extends Fragment {

  public static LoadingFragment newInstance() {
    return new LoadingFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_loading, container, false);
  }
}
