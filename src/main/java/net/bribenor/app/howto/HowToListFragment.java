/*
 * Shows a list of how-to tutorials fetched from the server, each with a title and a thumbnail that
 * opens the tutorial's URL in a browser. When the view is created, a title string goes on the
 * shared bus and initViews installs an empty ObjectRecycleAdapter. loadDataFromServer then
 * replaces the fragment's tutorialList with the server's list and hands it to the adapter through
 * refreshList. The view must be created before any response arrives, because refreshList uses the
 * adapter that initViews creates. On detach, the dashboard menu string goes on the bus.
 */
package net.bribenor.app.howto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.R;
import net.bribenor.app.bus.BusProvider;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.HowToTutorial;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class HowToListFragment extends Fragment {

    public static final String TAG = HowToListFragment.class.getSimpleName();
    private Listener mCallback;
    private Toolbar toolbar;
    private TextView titleTextView;

    private List<HowToTutorial> tutorialList = new ArrayList<>();

    public static Fragment newInstance () {
        HowToListFragment fragment = new HowToListFragment ();

        Bundle bndl = new Bundle ();

        fragment.setArguments (bndl);
        return fragment;
    }

    @Override
    public void onResume () {
        super.onResume ();
        // This runs on every resume, so the list is fetched again each time the fragment returns
        // to the foreground; on first display it comes right after the fetch started in
        // onViewCreated.
        loadDataFromServer ();
    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_how_to_list, container, false);
        return view;
    }

    public void setListener (Listener listener) {
        this.mCallback = listener;
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated (view, savedInstanceState);

        // The bus receives the title text when this screen appears, and onDetach later posts the
        // dashboard text, so the two posts come in pairs.
        BusProvider.getInstance ().post (getText (R.string.how_to_title));
        initViews (view);
        loadDataFromServer ();
    }

    @Override
    public void onDetach () {
        BusProvider.getInstance ().post (getText (R.string.menu_dashboard));
        super.onDetach ();
    }

    /**
     * The session token comes from UserSessionManager for the current context and goes with the
     * request. Only a successful response changes state; error responses and failures leave the
     * current list on screen.
     */
    private void loadDataFromServer() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<List<HowToTutorial>>> call = ApiAdapterBuilder.getApiAdapter().getHowToTutorials(token);
        call.enqueue(new SafariCallback<List<HowToTutorial>>(getContext(), false, true) {
            @Override
            public void onSuccess(Call<BasicResponse<List<HowToTutorial>>> call, Response<BasicResponse<List<HowToTutorial>>> response) {
                // The list object from the response body replaces tutorialList outright, and
                // refreshList passes that same reference to the adapter.
                tutorialList = response.body().response;
                refreshList();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<List<HowToTutorial>>> call, Response<BasicResponse<List<HowToTutorial>>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<List<HowToTutorial>>> call, Throwable t) {

            }
        });
    };

    private void refreshList() {
        mAdapter.updateData(tutorialList);
    }


    private ObjectRecycleAdapter mAdapter;

    private void initViews(View view) {
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize (true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager (getContext ());
        mRecyclerView.setLayoutManager (mLayoutManager);

        // specify an adapter
        mAdapter = new ObjectRecycleAdapter (getContext (), new ArrayList<HowToTutorial>());
        mRecyclerView.setAdapter (mAdapter);
    }

    /**
     * This inner class is non-static, so the click handler's startActivity call goes to the
     * enclosing fragment.
     */
    public class ObjectRecycleAdapter extends RecyclerView.Adapter<ObjectRecycleAdapter.ViewHolder> {
        public final String TAG = ObjectRecycleAdapter.class.getSimpleName ();
        private List<HowToTutorial> myDataset;
        private Context context;


        public class ViewHolder extends RecyclerView.ViewHolder {
            private View root;
            public TextView title;
            private ImageView linkButton;


            public ViewHolder (View layout) {
                super (layout);
                root = layout;
                title = (TextView) layout.findViewById (R.id.name_video);
                linkButton = (ImageView) layout.findViewById (R.id.video_image);
            }
        }

        public ObjectRecycleAdapter (Context context, List<HowToTutorial> myDataset) {
            this.context = context;
            this.myDataset = myDataset;
        }

        /**
         * Swaps in the new list by reference rather than merging, and notifyDataSetChanged redraws
         * every visible row.
         */
        public void updateData(List<HowToTutorial> newDataset) {
            this.myDataset = newDataset;
            notifyDataSetChanged();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ObjectRecycleAdapter.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
            // create a new view

            View v = LayoutInflater.from (parent.getContext ())
                    .inflate (R.layout.how_to_object_cell_layout, parent, false );
            ViewHolder vh = new ViewHolder (v);
            return vh;
        }

        @Override
        public void onBindViewHolder (ViewHolder holder, int position) {
            // The final local captures this row's tutorial, so a recycled holder's click listener
            // is replaced with one for the tutorial it now shows.
            final HowToTutorial currentTutorial = myDataset.get (position);
            holder.title.setText (currentTutorial.title);
            // Picasso loads the thumb URL asynchronously into the same ImageView that serves as
            // the link button.
            Picasso.with (context).load(currentTutorial.thumb).into(holder.linkButton);

            holder.linkButton.setOnClickListener (new View.OnClickListener () {

                @Override
                public void onClick (View v) {
                    Log.d (TAG, "currentProduct: "+currentTutorial.url);
                    // ACTION_VIEW with the parsed URL lets the system pick an app, usually a
                    // browser, to open the tutorial.
                    Intent browserIntent = new Intent (Intent.ACTION_VIEW, Uri.parse (currentTutorial.url));
                    startActivity (browserIntent);
                }
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount () {
            return myDataset.size ();
        }
    }

    public interface Listener {

    }
}
