package com.bellavo.android.xamoomcontentblocks;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellavo.android.xamoomsdk.EnduserApi;
import com.bellavo.android.xamoomsdk.Resource.Content;
import com.bellavo.android.xamoomsdk.Resource.ContentBlock;

/**
 * Shows the blocks of one content in a scrolling column, each as its title and its HTML text.
 * The views are built in code, so no layout resource is needed.
 */
public class BellavoContentFragment extends Fragment {
    private static final String ARG_API_KEY = "apiKey";

    /**
     * Like the api key, kept for blocks that load data of their own.
     */
    private EnduserApi enduserApi;
    private Content content;

    /**
     * The api key is kept in the arguments for blocks that load data of their own; title and text
     * blocks need no request.
     */
    public static BellavoContentFragment newInstance(String apiKey) {
        BellavoContentFragment fragment = new BellavoContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_API_KEY, apiKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(padding, padding, padding, padding);
        scrollView.addView(linearLayout);

        // Set before the view is created, so a fragment without content shows an empty column.
        if (content != null && content.getBlocks() != null) {
            for (ContentBlock block : content.getBlocks()) {
                if (!TextUtils.isEmpty(block.getTitle())) {
                    TextView titleView = new TextView(getContext());
                    titleView.setText(block.getTitle());
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    titleView.setTypeface(null, Typeface.BOLD);
                    linearLayout.addView(titleView);
                }
                if (!TextUtils.isEmpty(block.getText())) {
                    TextView textView = new TextView(getContext());
                    textView.setText(Html.fromHtml(block.getText()));
                    textView.setPadding(0, 0, 0, padding);
                    linearLayout.addView(textView);
                }
            }
        }

        return scrollView;
    }

    public void setEnduserApi(EnduserApi enduserApi) {
        this.enduserApi = enduserApi;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
