/*
 * Shows one category of the user's objects in a three-column grid and refreshes it from the
 * server. The list type and an optional message recipient come from the argument bundle built by
 * one of the two factory methods and are read in onCreate. onViewCreated builds the grid with an
 * empty adapter and starts a load, and onResume starts another, so each arrival on screen issues a
 * request whose response replaces the adapter's list. Tapping a cell either reports the object id
 * and recipient to a registered Listener or, with none set, opens the object's detail activity.
 */
package net.bribenor.app.myono;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.Config.MyOloListType;
import net.bribenor.app.R;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.myono.detail.MyOnoDetailActivity;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.MyObject;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This {@link Fragment} shows a grid of the user's objects of one {@link MyOloListType}.
 */
public class MyOnoListFragment extends Fragment {

    public static final String TAG = MyOnoListFragment.class.getSimpleName();
    private final static String LIST_TYPE_KEY = "LIST_TYPE_KEY";
    private final static String MSG_DESTIN_KEY = "MSG_DESTIN_KEY";
    private final static String MSG_BOOL_KEY = "MSG_BOOL_KEY";
    private MyOnoListFragment.Listener mCallback;
    private MyOloListType myOloListType;
    private List<MyObject> objectList;
    private MyOnoListFragment.ObjectRecycleAdapter mAdapter;
    /**
     * Recipient passed to the Listener on tap; it stays empty unless the fragment was built by
     * newInstancefor3DMsg.
     */
    private String destin = "";
    private boolean d3msg = false;

    /**
     * Holds the most recent request; each load overwrites it.
     */
    private Call<BasicResponse<List<MyObject>>> call;

    /**
     * @return A new instance of fragment MyOnoListFragment.
     */
    public static Fragment newInstance(MyOloListType myOloListType) {
        MyOnoListFragment fragment = new MyOnoListFragment();

        Bundle arg = new Bundle();
        // No message flag is stored here, so onCreate reads getBoolean's default of false and
        // destin stays empty.
        arg.putSerializable(LIST_TYPE_KEY, myOloListType);
        fragment.setArguments(arg);

        return fragment;
    }

    /**
     * Reload the objects from the server each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the first display this follows the load already started in onViewCreated; later
        // returns to the screen load only from here.
        loadDataFromServer();
    }

    /**
     * Mandatory constructor for instantiating the Fragment.
     */
    public MyOnoListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factory methods set the arguments; the list type chooses the URL suffix in
        // loadDataFromServer.
        myOloListType = (MyOloListType) getArguments().getSerializable(LIST_TYPE_KEY);

        d3msg = getArguments().getBoolean(MSG_BOOL_KEY);
        // The recipient is read only when the message flag was stored as true, which only
        // newInstancefor3DMsg does.
        if (d3msg) destin = getArguments().getString(MSG_DESTIN_KEY);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myono_explore_list, container, false);
    }

    public void setListener(final MyOnoListFragment.Listener listener) {
        mCallback = listener;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run before the load, because onSuccess hands the list to mAdapter, which
        // is created there.
        initViews(view);
        loadDataFromServer();
    }

    private void loadDataFromServer() {
        String token = UserSessionManager.getInstance().getToken(getContext());

        String urlType = "";
        // Chooses the path suffix appended to "/myono": ALL adds nothing, giving "/myono"; SAVED
        // gives "/myono/saved/"; UPLOADED gives "/myono/mymodels/"; FAVORITES gives
        // "/myono/favorites/".
        switch (myOloListType) {
            case ALL:
                urlType = "";
                break;
            case FAVORITES:
                urlType = "/favorites/";
                break;
            case SAVED:
                urlType = "/saved/";
                break;
            case UPLOADED:
                urlType = "/mymodels/";
                break;
        }
        // The session token and the fixed string arguments "1" and "2000" are passed as they
        // stand; the request runs asynchronously, and the callback below handles the reply.
        call = ApiAdapterBuilder.getApiAdapter().loadUserObjects("/myono"+urlType, token, "1", "2000");
        call.enqueue(new SafariCallback<List<MyObject>>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<List<MyObject>>> call, Response<BasicResponse<List<MyObject>>> response) {
                objectList = response.body().response;
                View view = MyOnoListFragment.this.getView();
                // the view is gone if the user left the screen before the response arrived
                if (view == null) return;
                View nomodel = view.findViewById(R.id.my_ono_nomodel);
                // The empty-state view is shown only for an empty list and hidden otherwise, so a
                // later non-empty load clears it.
                if (objectList.isEmpty()) nomodel.setVisibility(View.VISIBLE);
                    else nomodel.setVisibility(View.GONE);
                refreshList();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<List<MyObject>>> call, Response<BasicResponse<List<MyObject>>> response) {}

            @Override
            public void onFail(Call<BasicResponse<List<MyObject>>> call, Throwable t) {}
        });
    }

    private void refreshList() {
        mAdapter.updateData(objectList);
    }

    private void initViews(View view) {
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(true);

        // Three-column grid; with setHasFixedSize above, changes to the adapter's content do not
        // resize the RecyclerView itself.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts empty, so getItemCount returns zero until the first response arrives.
        mAdapter = new MyOnoListFragment.ObjectRecycleAdapter(getContext(), new ArrayList<MyObject>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void openObjectDetail(String objectID) {

        // Reads the current user's id from the session and passes it to the detail intent with the
        // tapped object's id.
        String userID = UserSessionManager.getInstance().getUser(getContext()).getId();

        startActivity(MyOnoDetailActivity.getIntent(getContext(), objectID, userID, "MY ONO"));
    }

    public class ObjectRecycleAdapter extends RecyclerView.Adapter<MyOnoListFragment.ObjectRecycleAdapter.ViewHolder> {

        public final String TAG = MyOnoListFragment.ObjectRecycleAdapter.class.getSimpleName();

        /**
         * updateData replaces this list as a whole; the adapter reads it for the item count,
         * binding and clicks.
         */
        private List<MyObject> myDataset;
        private Context context;
        public ImageView objectTypeImageView;
        public LinearLayout favoriteLayout;

        // Provide a suitable constructor (depends on the kind of dataset)
        public ObjectRecycleAdapter(Context context, List<MyObject> myDataset) {
            this.context = context;
            this.myDataset = myDataset;
        }

        public void updateData(List<MyObject> newDataset) {
            this.myDataset = newDataset;
            notifyDataSetChanged();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ObjectRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.object_cell_layout, parent, false);

            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ObjectRecycleAdapter.ViewHolder holder, final int position) {
            Picasso.with(context).load(myDataset.get(position).thumb).into(holder.imageView);

            holder.overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads myDataset at click time using the position bound here, so
                    // it resolves against whatever list is current when the tap happens. A
                    // registered Listener takes precedence over opening the detail screen.
                    if (mCallback != null) mCallback.onOnoFileChoose(myDataset.get(position).idMyOlo, destin);
                    else openObjectDetail(myDataset.get(position).idMyOlo);
                }
            });
            // set state of favorite button
            favoriteLayout = (LinearLayout) holder.root.findViewById(R.id.layout_favorite);
            // Both branches are needed because holders are recycled; otherwise an activated state
            // left from a previous item would persist.
            if (myDataset.get(position).favorite) {
                favoriteLayout.setActivated(true);
            } else {
                favoriteLayout.setActivated(false);
            }

            objectTypeImageView = (ImageView) holder.root.findViewById(R.id.cube_clip);
            // Source 0 shows the clip drawable; any other value, such as 1, shows the cube.
            if (myDataset.get(position).source == 0)
                objectTypeImageView.setImageResource(R.drawable.clip);
             else
                 objectTypeImageView.setImageResource(R.drawable.cube);

        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return myDataset.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public ImageView overlay;
            /**
             * Kept so onBindViewHolder can look up the favorite layout and type icon inside this
             * cell.
             */
            private final View root;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                root = itemLayoutView;
                imageView = (ImageView) itemLayoutView.findViewById(R.id.imageview);
                overlay = (ImageView) itemLayoutView.findViewById(R.id.overlay);
            }
        }

    }

    public static Fragment newInstancefor3DMsg(MyOloListType myOloListType, String mail) {
        MyOnoListFragment fragment = new MyOnoListFragment();

        Bundle arg = new Bundle();
        arg.putSerializable(LIST_TYPE_KEY, myOloListType);
        // onCreate reads the recipient and the true flag back into destin and d3msg.
        arg.putString(MSG_DESTIN_KEY, mail);
        arg.putBoolean(MSG_BOOL_KEY, true);

        fragment.setArguments(arg);

        return fragment;
    }

    public interface Listener {
        /**
         * Receives the tapped object's idMyOlo and the fragment's destin, which is empty unless
         * the fragment was built by newInstancefor3DMsg.
         */
        void onOnoFileChoose(String objectId, String destin);
    }

}
