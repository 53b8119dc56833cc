/*
 * Shows a StepsViewer whose step count comes from the fragment arguments, and puts the description
 * for each step into a text view when the viewer reports a change, the beginning or the end. The
 * host supplies the description list through setStepDescriptions and moves through the steps with
 * nextStep, previousStep or setCurrentStep. The description list, the step count and the viewer's
 * current step are saved in the instance state and restored when the view is rebuilt.
 */
package com.bellavo.android.xamoomserviceapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bellavo.android.stepsviewer.StepsViewer;
import com.bellavo.android.xamoomserviceapp.R;

import java.util.ArrayList;

public class StepsFragment extends Fragment implements StepsViewer.OnStepViewerListener {
  /**
   * These keys are used both in the argument bundle and in the saved state bundle, so STEP_COUNT
   * is read from either one.
   */
  private static final String STEP_COUNT = "100";
  private static final String STEP_DESCRIPTIONS = "101";
  private static final String CURRENT_STEP = "102";

  @BindView(R.id.steps_viewer)
  public StepsViewer mStepsViewer;
  private int mStepCount;
  /**
   * The list starts empty, so any step callback that arrives before setStepDescriptions has run
   * makes get(step) throw IndexOutOfBoundsException.
   */
  private ArrayList<String> mStepDescriptions = new ArrayList<>();
  @BindView(R.id.description_textView)
  TextView mStepDescriptionTextView;

  /**
   * For example, newInstance(3) gives mStepCount 3, so the list needs four entries: indexes 0 to 2
   * for the steps and index 3 for onEnd.
   */
  public static StepsFragment newInstance(int stepCount) {
    StepsFragment fragment = new StepsFragment();
    Bundle args = new Bundle();
    args.putInt(STEP_COUNT, stepCount);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      mStepCount = getArguments().getInt(STEP_COUNT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_steps, container, false);
    ButterKnife.bind(this, view);

    setupStepsView();
    // The descriptions are restored before the step is set, so changedStep reads the restored list
    // rather than the empty initial one if the viewer calls it.
    if (savedInstanceState != null) {
      mStepDescriptions = savedInstanceState.getStringArrayList(STEP_DESCRIPTIONS);
      mStepCount = savedInstanceState.getInt(STEP_COUNT);
      setCurrentStep(savedInstanceState.getInt(CURRENT_STEP));
    }

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putStringArrayList(STEP_DESCRIPTIONS, mStepDescriptions);
    outState.putInt(STEP_COUNT, mStepCount);
    // The current step is not kept in a field, so it is read from the viewer.
    outState.putInt(CURRENT_STEP, mStepsViewer.getCurrentStep());
  }

  private void setupStepsView() {
    mStepsViewer.setOnStepViewerListener(this);

    mStepsViewer.setDoneCircleColor(ContextCompat.getColor(getContext(),
        R.color.color_primary_dark));
    mStepsViewer.setCurrentCircleColor(ContextCompat.getColor(getContext(),
        R.color.color_accent));
    mStepsViewer.setFutureCircleColor(Color.GRAY);
    mStepsViewer.setDoneCircleIconColor(Color.WHITE);
    mStepsViewer.setCurrentCircleIconColor(Color.WHITE);
    mStepsViewer.setCircleStrokeColor(Color.parseColor("#FAFAFA"));


    mStepsViewer.setStepCount(mStepCount);
  }

  public void nextStep() {
    mStepsViewer.nextStep();
  }

  public void previousStep() {
    mStepsViewer.previousStep();
  }

  public void setCurrentStep(int step) {
    mStepsViewer.setCurrentStep(step);
  }

  @Override
  public void changedStep(int step) {
    Log.v("StepsViewer", "changedStep: " + step);

    // A null entry keeps the text that is already shown. An index past the end of the list throws
    // instead.
    if (mStepDescriptions.get(step) != null) {
      mStepDescriptionTextView.setText(mStepDescriptions.get(step));
    }
  }

  @Override
  public void onEnd() {
    Log.v("StepsViewer", "onEnd");

    // the description after the last step is stored at index mStepCount
    if (mStepDescriptions.get(mStepCount) != null) {
      mStepDescriptionTextView.setText(mStepDescriptions.get(mStepCount));
    }
  }

  @Override
  public void onBegin() {
    Log.v("StepsViewer", "onBegin");

    // Reusing changedStep with index 0 shows the first description when the viewer is at its
    // start.
    changedStep(0);
  }

  public void setStepDescriptions(ArrayList<String> stepDescriptions) {
    // The caller's list is stored as the same reference, so later changes the caller makes to it
    // are seen here.
    mStepDescriptions = stepDescriptions;
  }
}
