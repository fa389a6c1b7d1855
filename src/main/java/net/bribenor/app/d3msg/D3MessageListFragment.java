/*
 * Shows the messages of one type, the string given to `newInstance`, in a recycler list. It loads
 * them from the server whenever the view is created or the fragment resumes. Tapping a row opens
 * that message. A long press starts a contextual action mode in which taps toggle selection and a
 * counter shows how many rows are picked. Confirming delete sends one delete request per selected
 * message. Each success reloads the whole list, and the action mode clears the selection when it
 * closes.
 */
package net.bribenor.app.d3msg;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.bribenor.app.R;
import net.bribenor.app.d3msg.newmessage.NewReadMsgActivity;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.shop.ShopContainerFragment;
import net.bribenor.app.util.DateUtil;
import net.bribenor.resources.DeleteDialogBuilder;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.DeleteMessageCall;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.Message;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class D3MessageListFragment extends Fragment {


    private static final String MESSAGE_TYPE_KEY = "MESSAGE_TYPE_KEY";
    private final String TAG = getClass().getSimpleName();
    /**
     * Null until the first successful load; each response replaces it wholesale and hands the same
     * list to the adapter.
     */
    private List<Message> messageList;
    private RelativeLayout noMsgContainer;
    private ObjectRecycleAdapter mAdapter;
    private ShopContainerFragment.Listener mCallback;
    private String messageType;

    public static Fragment newInstance(String type) {
        D3MessageListFragment fragment = new D3MessageListFragment();
        Bundle bundle = new Bundle();
        // Stored as a `Serializable` but read back with `getString` in `onCreate`, which works
        // because the value is a String.
        bundle.putSerializable(MESSAGE_TYPE_KEY, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reloads every time the fragment returns to the foreground, so the list picks up changes made
     * while another screen, such as the read screen, was on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadDataFromServer();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `messageType` is sent with every fetch and forwarded to the read screen, so it must be
        // set before any load runs.
        messageType = getArguments().getString(MESSAGE_TYPE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_d3_message_list, container, false);
        return view;
    }

    public void setListener(ShopContainerFragment.Listener callback) {
        this.mCallback = callback;
    }

    /**
     * `initViews` must run before the first load, because `refreshList` uses `noMsgContainer` and
     * `mAdapter`.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadDataFromServer();

    }

    /**
     * Fetches messages of `messageType` with the session token. On success the list and the
     * empty-state view are refreshed; error callbacks leave the current list untouched.
     */
    private void loadDataFromServer() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        String select = "1", count = "2000";
        Call<BasicResponse<List<Message>>> call = ApiAdapterBuilder.getApiAdapter().getMessagesByType(token, select, count, messageType);

        call.enqueue(new SafariCallback<List<Message>>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<List<Message>>> call, Response<BasicResponse<List<Message>>> response) {
                // The response list becomes both `messageList` and the adapter's dataset.
                messageList = response.body().response;
                refreshList();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<List<Message>>> call, Response<BasicResponse<List<Message>>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<List<Message>>> call, Throwable t) {

            }

        });
    }

    private void refreshList() {
        // An empty list (size 0) shows the no-messages container, and any message hides it.
        setNoMessageViewVisible(messageList.size() < 1);
        mAdapter.updateData(messageList);
    }

    private void setNoMessageViewVisible(boolean visible) {
        noMsgContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /* INIT */
    private void initViews(View view) {
        noMsgContainer = (RelativeLayout) view.findViewById(R.id.no_msg_container);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);


        // Starts with an empty list so `getItemCount` returns 0 before the first response arrives.
        mAdapter = new D3MessageListFragment.ObjectRecycleAdapter(getContext(), new ArrayList<Message>());
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Deletes a single message by wrapping its id in a one-element array; the selection loop calls
     * this once per chosen row.
     */
    private void makeDeleteCall(Message message) {
        DeleteMessageCall deleteBody = new DeleteMessageCall(new String[]{String.valueOf(message.idMessage)});
        String token = UserSessionManager.getInstance().getToken(getContext());
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().deleteMessage(token,deleteBody);
        call.enqueue(new SafariCallback<EmptyResponse>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
            if (getActivity() == null) return;
            // Reloads after each successful delete; deleting three messages therefore triggers
            // three reloads.
            loadDataFromServer();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
            }

            @Override
            public void onFail(Call<BasicResponse<EmptyResponse>> call, Throwable t) {

            }
        });
    }


    /**
     * Binds messages to rows and manages multiselect: `selectedItems` keys on message ids, and
     * `multiselectActive` decides whether a tap opens or toggles.
     */
    public class ObjectRecycleAdapter extends RecyclerView.Adapter<ObjectRecycleAdapter.ViewHolder> {
        public final String TAG = ObjectRecycleAdapter.class.getSimpleName();
        /**
         * Keyed by message id, so a reload that moves the messages keeps the ones the user picked.
         */
        private final SparseBooleanArray selectedItems = new SparseBooleanArray();
        private boolean multiselectActive = false;
        private Context context;
        private List<Message> myDataset;
        /**
         * Created in `onCreateActionMode`, so it is null until the first action mode starts.
         */
        private TextView selectedCounter;

        public ObjectRecycleAdapter(Context context, List<Message> myDataset) {
            this.context = context;
            this.myDataset = myDataset;
        }

        /**
         * Keeps the caller's list reference and redraws every row.
         */
        public void updateData(List<Message> newDataset) {
            myDataset = newDataset;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private View root;
            public ImageView avatar;
            public ImageView avatarselected;
            private TextView userName;
            private TextView textMessage;
            private TextView date;
            private boolean isActivated = false;

            /**
             * The row itself handles both tap and long press, so the whole row area is clickable.
             */
            public ViewHolder(View layout) {

                super(layout);
                layout.setOnClickListener(this);
                layout.setOnLongClickListener(this);
                root = layout;
                avatar = (ImageView) layout.findViewById(R.id.default_avatar);
                avatarselected = (ImageView) layout.findViewById(R.id.ok_selected);
                userName = (TextView) layout.findViewById(R.id.name_user);
                textMessage = (TextView) layout.findViewById(R.id.text_d3_msg);
                date = (TextView) layout.findViewById(R.id.d3_msg_date);

            }


            /**
             * Outside multiselect, opens the read screen with the message id and this tab's type.
             * Inside multiselect, the same tap only toggles the row.
             */
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                if (!multiselectActive) {
                    Message currentMsg = myDataset.get(position);

                    getActivity().startActivity(NewReadMsgActivity.getIntentReadMsg(getActivity(), String.valueOf(currentMsg.idMessage), D3MessageListFragment.this.messageType));
                } else {
                    toggleSelection(position);
                }
            }

            /**
             * Returns false while multiselect is already on, so the long press is not consumed
             * there.
             */
            @Override
            public boolean onLongClick(View v) {
                if (multiselectActive) {
                    return false;
                } else {
                    multiselectActive = true;
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    // Starting the action mode runs `onCreateActionMode`, which sets
                    // `selectedCounter`; this must happen before `toggleSelection` writes to the
                    // counter.
                    activity.startSupportActionMode(onMultiselectEnabled);
                    toggleSelection(getAdapterPosition());
                    return true;
                }
            }


            /**
             * Flips the selection for the message at `pos` and updates the row's selected state
             * directly. The counter shows the new total, e.g. selecting rows 0 and 2 shows `2`,
             * and tapping row 2 again shows `1`.
             */
            private void toggleSelection(int pos) {
                if (pos == RecyclerView.NO_POSITION) return;
                int id = myDataset.get(pos).idMessage;
                if (selectedItems.get(id, false)) {
                    root.setSelected(false);
                    selectedItems.delete(id);
                } else {
                    selectedItems.put(id, true);
                    root.setSelected(true);
                }

                selectedCounter.setText("" + selectedItems.size());
            }
        }

        /**
         * Builds a custom action mode bar holding the selection counter and a delete button.
         * Closing the mode resets selection state.
         */
        private android.support.v7.view.ActionMode.Callback onMultiselectEnabled = new android.support.v7.view.ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(final android.support.v7.view.ActionMode mode, Menu menu) {
                // Inflated with no parent because it becomes the action mode's custom view, not
                // part of the list.
                View v = getActivity().getLayoutInflater().inflate(R.layout.multiselect_support, null);
                selectedCounter = (TextView) v.findViewById(R.id.number_of_selected);
                mode.setCustomView(v);
                v.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DeleteDialogBuilder.openDialog(getActivity(), R.string.delete_msg_text, new DeleteDialogBuilder.Listener() {
                            @Override
                            public void onDeleteClick() {
                                // Scans every dataset position and sends a delete for each
                                // selected one. This must run before `mode.finish()`, because
                                // finishing clears `selectedItems`.
                                int size = myDataset.size();
                                for (int i = 0; i < size; ++i) {
                                    if (selectedItems.get(myDataset.get(i).idMessage, false)) {
                                        makeDeleteCall(myDataset.get(i));
                                    }
                                }
                                // Ends the action mode, which triggers `onDestroyActionMode` and
                                // clears the selection.
                                mode.finish();
                            }
                        });

                    }
                });
                return true;
            }

            // Returns false because the mode's menu never changes after creation.
            @Override
            public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
                return false;
            }

            // Any menu item simply closes the mode; deletion goes through the custom view's button
            // instead.
            @Override
            public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
                mode.finish();
                return true;
            }

            // Leaves multiselect and forgets all selected positions, then rebinds every row so
            // highlights drawn by `toggleSelection` are removed.
            @Override
            public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {

                multiselectActive = false;
                selectedItems.clear();
                notifyDataSetChanged();
            }
        };

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.d3_msg_row, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows are recycled, so the selected state is reset from `selectedItems` on every bind
            // rather than kept from the previous item.
            holder.root.setSelected(selectedItems.get(myDataset.get(position).idMessage, false));

            Message currentMsg = myDataset.get(position);
            Picasso.with(context)
                    .load(currentMsg.userPhoto)
                    .into(holder.avatar);
            holder.userName.setText(currentMsg.username);
            // Shows a one-line preview produced by `replace` rather than the full text.
            holder.textMessage.setText(replace(String.valueOf(currentMsg.text)));
            // The numeric `created` value is cast to long, turned into a string for `DateUtil`,
            // and upper-cased.
            holder.date.setText(DateUtil.getDateformattedExplore((long) currentMsg.created + "").toUpperCase());

        }

        /**
         * Shortens the preview and flattens line breaks. A 45-character text keeps characters 0 to
         * 38 and gains `...`, giving 42 characters; a 30-character text is kept whole.
         */
        private String replace(String toReplace) {
            String result = toReplace;
            // The threshold is 40 while the cut keeps 39 characters, so any text of 40 or more
            // gets the ellipsis.
            if (toReplace.length() >= 40) {
                result = toReplace.substring(0, 39).concat("...");
            }

            // Runs after truncation, so each run of line-break characters, such as a `\r\n` pair,
            // becomes one space, and the final string can be shorter than 42 characters.
            String newString = result.replaceAll("(\\r|\\n|\\r\\n)+", " ");
            return  newString;
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Follows whatever list `updateData` last installed.
            return myDataset.size();
        }


    }

}
