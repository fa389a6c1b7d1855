/*
 * Shows one explore page as a vertical list of models loaded from the server, either by category
 * id or by tag, depending on the list type in its arguments. newInstance packs the category id,
 * the list type and a loader flag into the arguments. onCreate reads the first two, and
 * onViewCreated builds the RecyclerView with an empty adapter before requesting data. Each
 * successful response replaces productList and hands it to the adapter. The page reloads from
 * onStart, onResume and the container's tab selection, and the adapter's heart buttons send
 * favorite changes, then redraw or reload the list.
 */
package net.bribenor.app.explore;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.Config;
import net.bribenor.app.R;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.myono.detail.MyOnoDetailActivity;
import net.bribenor.app.util.DateUtil;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.ExploreModel;
import net.bribenor.service.API.SetFavoriteCall;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ExploreListFragment extends Fragment {

    private static final String LIST_CATEGORY_ID_KEY = "LIST_CATEGORY_ID_KEY";
    private static final String LIST_TYPE_KEY = "LIST_TYPE_KEY";
    private static final String LOADER_KEY = "LOADER_KEY";
    private final String TAG = getClass().getSimpleName();
    /**
     * Passed as the last getIntent argument when a model's detail screen is opened.
     */
    private final String exploreTAG = "EXPLORE";
    /**
     * Decides which request refreshListCall sends; a value other than Fixed or Tags sends none.
     */
    private Config.ExploreListType listType;
    private ObjectRecycleAdapter mAdapter;
    /**
     * Category id for Fixed lists; for Tags lists it holds the tag name that goes into the request
     * path.
     */
    private String categoryId;

    /**
     * Last list received from the server; the adapter is given this same list object, so favorite
     * toggles change the models in it.
     */
    private List<ExploreModel> productList;
    private ExploreContainerFragment.Listener mCallback;

    /**
     * The fragment has to be created through this method, because onCreate and onViewCreated read
     * these arguments without a null check.
     */
    public static ExploreListFragment newInstance(String categoryId, Config.ExploreListType typeList, boolean loader) {

        ExploreListFragment fragment = new ExploreListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(LIST_CATEGORY_ID_KEY, categoryId);
        bundle.putBoolean(LOADER_KEY, loader);
        bundle.putSerializable(LIST_TYPE_KEY, typeList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = (Config.ExploreListType) getArguments().getSerializable(LIST_TYPE_KEY);
        categoryId = getArguments().getString(LIST_CATEGORY_ID_KEY);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated properly.

        return inflater.inflate(R.layout.fragment_myono_explore_list, container, false);
    }

    public void setListener(ExploreContainerFragment.Listener listener) {
        mCallback = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to come before any request, because each response calls refreshList, which
        // uses the adapter that initViews creates.
        initViews(view);

        // The first load uses the loader flag from the arguments; the later calls from onStart and
        // onResume always pass false.
        refreshListCall(getArguments().getBoolean(LOADER_KEY));

    }

    /**
     * Requests the models for the category. On success it stores the body and redraws; an error
     * response or a failure keeps the current list.
     */
    private void loadDataFromServerFixed(String categoryId, boolean requestLoading) {
        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<List<ExploreModel>>> call = ApiAdapterBuilder.getApiAdapter().getModelsByCategory(token, "1", "2000", categoryId);
        call.enqueue(new SafariCallback<List<ExploreModel>>(getContext(), requestLoading, true) {
            @Override
            public void onSuccess(Call<BasicResponse<List<ExploreModel>>> call, Response<BasicResponse<List<ExploreModel>>> response) {

                productList = response.body().response;

                refreshList();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<List<ExploreModel>>> call, Response<BasicResponse<List<ExploreModel>>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<List<ExploreModel>>> call, Throwable t) {

            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reloads without the loading indicator on every resume; together with onViewCreated and
        // onStart, a newly shown page sends three requests.
        refreshListCall(false);
    }

    @Override
    public void onStart() {
        // Reloads before super.onStart, again without the loading indicator.
        refreshListCall(false);
        super.onStart();
    }

    private void loadDataFromServerTags(String categoryId, boolean requestLoading) {
        String token = UserSessionManager.getInstance().getToken(getContext());

        // Example: the tag summer gives the path /explore/tag/summer/, which is passed to
        // getModelsByTag.
        String urlType = "/explore/tag/" + categoryId + "/";

        Call<BasicResponse<List<ExploreModel>>> call = ApiAdapterBuilder.getApiAdapter().getModelsByTag(urlType, token, "1", "2000");
        call.enqueue(new SafariCallback<List<ExploreModel>>(getContext(), requestLoading, true) {
            @Override
            public void onSuccess(Call<BasicResponse<List<ExploreModel>>> call, Response<BasicResponse<List<ExploreModel>>> response) {

                productList = response.body().response;

                refreshList();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<List<ExploreModel>>> call, Response<BasicResponse<List<ExploreModel>>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<List<ExploreModel>>> call, Throwable t) {

            }
        });
    }

    private void refreshList() {
        // Passes the list object itself, so the adapter and this fragment share it.
        mAdapter.updateData(productList);
    }

    /**
     * Public so the container can reload a page on tab selection; Fixed and Tags call different
     * endpoints, but their results are handled the same way.
     */
    public void refreshListCall(boolean requestLoading){
        if (listType == Config.ExploreListType.Fixed) {
            loadDataFromServerFixed(categoryId, requestLoading);
        }
        if (listType == Config.ExploreListType.Tags) {
            loadDataFromServerTags(categoryId, requestLoading);
        }
    }

    /**
     * Runs on each view creation, so a recreated view gets a fresh adapter that stays empty until
     * the next response.
     */
    private void initViews(View view) {
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ObjectRecycleAdapter(getContext(), new ArrayList<ExploreModel>());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void openObjectDetail(String userID, String objectID) {
        // getIntent takes the object id before the user id, the reverse of this method's parameter
        // order.
        startActivity(MyOnoDetailActivity.getIntent(getContext(), objectID, userID, exploreTAG));
    }


    /**
     * Binds explore models to list cells; updateData swaps the whole list instead of editing it in
     * place.
     */
    public class ObjectRecycleAdapter extends RecyclerView.Adapter<ObjectRecycleAdapter.ViewHolder> {

        public final String TAG = ObjectRecycleAdapter.class.getSimpleName();
        private List<ExploreModel> myDataset;
        private Context context;
        public LinearLayout favoriteLayout;
        public ImageView objectTypeImageView;
        View favoriteContainer;


        public ObjectRecycleAdapter(Context context, List<ExploreModel> myDataset) {
            this.context = context;
            this.myDataset = myDataset;
        }

        public void updateData(List<ExploreModel> newDataset) {
            myDataset = newDataset;
            // Redraws every row, since no range of changes is given.
            notifyDataSetChanged();
        }

        @Override
        public ObjectRecycleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.explore_object_cell_layout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Final so the click handlers set below refer to this row's model; rebinding a
            // recycled holder replaces them with handlers for the new model.
            final ExploreModel currentProduct = myDataset.get(position);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openObjectDetail(currentProduct.userid, currentProduct.idModel);
                }
            });

            holder.title.setText(currentProduct.name);
            holder.date.setText(DateUtil.getDateformattedExplore(currentProduct.created));
            holder.user.setText(currentProduct.username);
            Picasso.with(context).load(currentProduct.thumb).into(holder.image);
            Picasso.with(context).load(currentProduct.userPhoto).into(holder.avatar);

            // Both branches set the image, so a recycled cell never keeps the heart of the row it
            // showed before.
            if (currentProduct.favorite) {
                holder.favorite.setImageResource(R.drawable.hearth_purple);
            } else {
                holder.favorite.setImageResource(R.drawable.hearth);
            }
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: "  + currentProduct.toString());
                    // the tapped heart is the one kept unclickable while its request runs
                    makeFavoriteCall(currentProduct, v);
                }
            });
        }

        /**
         * Sends the opposite of the model's current favorite flag: for example, false when the
         * model is a favorite.
         */
        private void makeFavoriteCall(final ExploreModel model, final View favoriteContainer) {
            String token = UserSessionManager.getInstance().getToken(getContext());
            favoriteContainer.setClickable(false);

            SetFavoriteCall json = new SetFavoriteCall(model.idModel, !model.favorite);

            Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().setFavorite(token, json);
            call.enqueue(new SafariCallback<EmptyResponse>(getContext(), false, false) {
                @Override
                public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {

                    // The local model flips only after the server accepts the change; then every
                    // row redraws so the heart image follows.
                    model.toggleFavorite();
                    favoriteContainer.setClickable(true);
                    refreshList();
                }

                @Override
                public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                    // On an error response the whole list reloads from the server, and the local
                    // model is not changed.
                    refreshListCall(false);
                    favoriteContainer.setClickable(true);
                }

                @Override
                public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {
                    // On a failure only the view is enabled again; the model and its heart stay as
                    // they were.
                    favoriteContainer.setClickable(true);

                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts the current dataset, which is empty until the first response replaces it.
            return myDataset.size();
        }

        /**
         * Looks up each cell's views once, when the cell is inflated, so binding only sets their
         * contents.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView image;
            public ImageView favorite;
            public ImageView avatar;
            public TextView title;
            public TextView user;
            private TextView date;
            private View root;

            public ViewHolder(View layout) {
                super(layout);
                // The whole cell is kept as root, so a tap anywhere on it opens the detail screen.
                root=layout;
                this.image = (ImageView) layout.findViewById(R.id.image_model);
                this.favorite = (ImageView) layout.findViewById(R.id.favorite_model);
                this.avatar = (ImageView) layout.findViewById(R.id.user_avatar);
                this.title = (TextView) layout.findViewById(R.id.name_model);
                this.user = (TextView) layout.findViewById(R.id.name_user);
                this.date = (TextView) layout.findViewById(R.id.date_model);

            }
        }

    }


}
