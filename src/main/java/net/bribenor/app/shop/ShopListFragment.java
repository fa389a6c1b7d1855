/*
 * Lists shop products for one category in a RecyclerView. newInstance stores the category id in
 * the arguments, onCreate reads it back, and onViewCreated builds the list and adapter before
 * requesting products. onResume asks the server again each time the fragment returns to the front,
 * including right after the first onViewCreated. Category 0 uses the home page endpoint and any
 * other id a category path; a successful response replaces the adapter's data. Each row shows the
 * first photo, name, short description and a price block; tapping the redirect area opens the
 * product's url.
 */
package net.bribenor.app.shop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bribenor.app.R;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.ShopProduct;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class ShopListFragment extends Fragment {
    private final String TAG = getClass().getSimpleName();
    private static final String LIST_TYPE_KEY = "LIST_TYPE_KEY";
    /**
     * Created in initViews, which runs before any request is sent, so refreshList always has an
     * adapter to update.
     */
    private ObjectRecycleAdapter mAdapter;
    private ShopContainerFragment.Listener mCallback;
    private int categoryId;
    /**
     * Null until the first successful response, then the list object from that response body.
     */
    private List<ShopProduct> productList;

    public static Fragment newInstance(int categoryId) {
        ShopListFragment fragment = new ShopListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(LIST_TYPE_KEY, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDataFromServer();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, which would select the home page
        // endpoint.
        categoryId = getArguments().getInt(LIST_TYPE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_how_to_list, container, false);
    }

    public void setListener(ShopContainerFragment.Listener listener) {
        mCallback = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadDataFromServer();
    }

    private void loadDataFromServer() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<List<ShopProduct>>> request;
        // Category 0 is the home page selection
        if (categoryId != 0 ) {
            // The category id is appended to the path, for example id 7 gives "/shop/category/7",
            // and the strings "1" and "2000" are passed as the last two arguments.
            request = ApiAdapterBuilder.getApiAdapter().getProductsByCategory("/shop/category/" + categoryId, token,"1","2000");
        } else
            request = ApiAdapterBuilder.getApiAdapter().getShopHomePage(token);
        request.enqueue(new SafariCallback<List<ShopProduct>>(getContext(), true, true) {
                            @Override
                            public void onSuccess(Call<BasicResponse<List<ShopProduct>>> call, Response<BasicResponse<List<ShopProduct>>> response) {
                                // The response list is kept as it is and handed to the adapter by
                                // refreshList.
                                productList = response.body().response;
                                refreshList();

                            }

                            @Override
                            public void onResponseKO(Call<BasicResponse<List<ShopProduct>>> call, Response<BasicResponse<List<ShopProduct>>> response) {

                            }

                            @Override
                            public void onFail(Call<BasicResponse<List<ShopProduct>>> call, Throwable t) {

                            }
                        }

        );
    }


    private void refreshList() {
        // updateData swaps in the new list and notifyDataSetChanged makes the RecyclerView rebind
        // every visible row.
        mAdapter.updateData(productList);
    }

    private void initViews(View view) {

        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Declares that adapter content changes do not alter the RecyclerView's own size, so it
        // need not re-measure itself on each update.
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with an empty list, so the RecyclerView shows no rows until the first
        // response arrives.
        mAdapter = new ObjectRecycleAdapter(getContext(), new ArrayList<ShopProduct>());
        mRecyclerView.setAdapter(mAdapter);

    }


    /**
     * Binds ShopProduct items to shop_object_cell_layout rows; its data list is replaced as a
     * whole through updateData, never edited in place.
     */
    public class ObjectRecycleAdapter extends RecyclerView.Adapter<ObjectRecycleAdapter.ViewHolder> {

        public LinearLayout favoriteLayout;
        public ImageView objectTypeImageView;
        public final String TAG = ObjectRecycleAdapter.class.getSimpleName();


        private List<ShopProduct> myDataset;
        private Context context;


        public ObjectRecycleAdapter(Context context, List<ShopProduct> myDataset) {
            this.context = context;
            this.myDataset = myDataset;
        }

        /**
         * The list reference is replaced rather than copied into, so later changes to newDataset
         * show up here too.
         */
        public void updateData(List<ShopProduct> newDataset) {
            this.myDataset = newDataset;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.shop_object_cell_layout, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // Declared final so the click listener created below can capture the product for this
            // position.
            final ShopProduct currentProduct = myDataset.get(position);

            // Picasso loads the first photo URL into the row image asynchronously.
            Picasso.with(context).load(myDataset.get(position).photoList.get(0)).into(holder.image);
            holder.title.setText(currentProduct.name);
            holder.description.setText(currentProduct.shortDescription);

            // The strike-through flag is OR'd onto the existing paint flags, so repeated binds of
            // a recycled holder leave it set just once.
            holder.oldPrice.setPaintFlags(holder.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A value whose text is "0" means no old price, and the text is cleared.
            if (!currentProduct.oldPrice.toString().equals("0")) {
                // The price's text is followed by " $"; for example "12.5" becomes "12.5 $".
                holder.oldPrice.setText(String.format(Locale.ITALY, "%s $", currentProduct.oldPrice.toString()));
            }
            else holder.oldPrice.setText("");
            // Both branches set the price text and the label visibility, because a recycled holder
            // still shows the previous row's values.
            if (!currentProduct.specialPrice.toString().equals("0")) {
                holder.newPrice.setText(String.format(Locale.ITALY, "%s $", currentProduct.specialPrice.toString()));
                holder.specialPriceLabel.setVisibility(View.VISIBLE);
            }
            else {
                holder.newPrice.setText(String.format(Locale.ITALY, "%s $", currentProduct.price.toString()));
                // INVISIBLE rather than GONE keeps the label's space, so the row layout does not
                // shift between products with and without a special price.
                holder.specialPriceLabel.setVisibility(View.INVISIBLE);
            }
            // The listener is replaced on each bind so a recycled row opens the product it
            // currently shows.
            holder.redirect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW on the parsed url lets the system pick an app able to open it,
                    // typically a browser.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentProduct.url));
                    startActivity(browserIntent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return myDataset.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            private View root;
            public ImageView image;
            public TextView title;
            private LinearLayout redirect;
            private TextView description;
            private TextView oldPrice;
            private TextView newPrice;
            private final TextView specialPriceLabel;
            private ImageView linkButton;
            /**
             * Views are looked up once per holder here, so binding a row needs no further
             * findViewById calls.
             */
            public ViewHolder(View v) {
                super(v);
                root = v;
                image = (ImageView) v.findViewById(R.id.image_shop);
                title = (TextView) v.findViewById(R.id.name_object_shop);
                redirect = (LinearLayout) v.findViewById(R.id.redirect);
                description = (TextView) v.findViewById(R.id.description_object_shop);
                oldPrice = (TextView) v.findViewById(R.id.price_object_shop);
                newPrice = (TextView) v.findViewById(R.id.new_price_object_shop);
                specialPriceLabel = (TextView) v.findViewById(R.id.special_price_text);
                linkButton = (ImageView) v.findViewById(R.id.object_shop_link);
            }
        }
    }
}
