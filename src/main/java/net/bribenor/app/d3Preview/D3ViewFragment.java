package net.bribenor.app.d3Preview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView showing the page whose address comes as the URL_KEY argument: the preview page that
 * D3ViewActivity and PreviewSliceActivity copied into the app's files.
 */
public class D3ViewFragment extends Fragment {

    private static final String URL_KEY = "URL_KEY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new WebView(getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = (WebView) view;
        // The page and the model picture beside it are local files.
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(URL_KEY));
    }
}
