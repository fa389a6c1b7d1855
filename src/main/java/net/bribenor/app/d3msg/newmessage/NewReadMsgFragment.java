/*
 * Shows a single message. In READ mode it fetches the message by id and fills the received layout;
 * in NEW mode it fetches the chosen model's name and photo and lets the user write and send a
 * message about it. The arguments set by the two factories fix the mode, message type, model and
 * recipient. The message text is typed in an expanded overlay whose open state lives in
 * NewReadMsgActivity's static fields, and the activity's okcheck view and its back press (via
 * clickOk) close it the same way. Sending passes field checks and a confirmation dialog before the
 * server call, and success finishes the host activity.
 */
package net.bribenor.app.d3msg.newmessage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import net.bribenor.app.R;
import net.bribenor.app.manager.UserSessionManager;
import net.bribenor.app.myono.detail.MyOnoDetailActivity;
import net.bribenor.app.util.AuthenticationUtil;
import net.bribenor.app.util.DateUtil;
import net.bribenor.resources.D3MsgDialogBuilder;
import net.bribenor.resources.views.FieldView;
import net.bribenor.service.API.BasicResponse;
import net.bribenor.service.API.EmptyResponse;
import net.bribenor.service.API.MessageDetail;
import net.bribenor.service.API.ObjectDetail;
import net.bribenor.service.API.SendMessageCall;
import net.bribenor.service.ApiAdapterBuilder;
import net.bribenor.service.SafariCallback;

import retrofit2.Call;
import retrofit2.Response;

public class NewReadMsgFragment extends Fragment implements NewReadMsgActivity.Listener {

    private static final String MSG_ID_KEY = "MSG_ID_KEY";
    private static final String OPEN_MODE_KEY = "OPEN_MODE_KEY";
    private static final String MSG_TYPE_KEY = "MSG_TYPE_KEY";
    private static final String MODEL_ID_KEY = "MODEL_ID_KEY";
    private static final String MSG_MAIL_KEY = "MSG_MAIL_KEY";
    public static final String TAG = NewReadMsgFragment.class.getSimpleName();



    public enum VisualizationMode {
        READ, NEW
    }

    /**
     * Holds the model id only in NEW mode, set in onViewCreated and sent with the message.
     */
    private final String d3msgTAG = "D3MSG";
    private RelativeLayout newLayout, receivedLayout;
    private ImageView msgImage, sendButton,avatarImageR,msgImageR;
    private TextView msgTitle,msgTitleR,msgTextR,userNameR,datemsgR;
    private FieldView msgEmail, msgText;
    private EditText msgTextNewLay;
    private RelativeLayout newLayTextMsg,clicknewlay;
    /**
     * Filled by loadDataFromServer in READ mode; updateViews reads it.
     */
    private MessageDetail messageDetail;
    private String modelId;
    private String destinMail;
    /**
     * Filled by updateViews from the loaded message; the reply button opens a new message to it.
     */
    private String destinReply;
    private Button viewModelR,replyR;

    public String messageType;
    /**
     * Model id of the loaded message, filled by updateViews; used by the view-model button.
     */
    private String idmodel;
    /**
     * Must be set before the view is created, because onViewCreated calls it without a check.
     */
    private Listener mCallback;

    /**
     * Runs when the activity gets a back press while the editor is open. It does the same as the
     * okcheck click in initButton: copy the text back, close the overlay, then hide the check and
     * the keyboard.
     */
    @Override
    public void clickOk() {

        NewReadMsgActivity.extended = false;

        if (getArguments().getSerializable(OPEN_MODE_KEY) == NewReadMsgActivity.OpenMode.NEW){
            // An empty editor leaves msgText unchanged. Clearing the overlay and confirming does
            // not erase text already in the field.
            if (!(String.valueOf(msgTextNewLay.getText()).isEmpty())){

                msgText.setText(String.valueOf(msgTextNewLay.getText()));

            }
        }
        newLayTextMsg.setVisibility(View.GONE);
        NewReadMsgActivity.hidecheck(getActivity());


        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(newLayTextMsg.getWindowToken(), 0);
    }

    /**
     * READ mode carries the message id and type. No recipient is stored, so MSG_MAIL_KEY is absent
     * for this mode.
     */
    public static NewReadMsgFragment newInstanceReadMsg(String msgID, String messageType) {

        Bundle args = new Bundle();
        args.putString(MSG_ID_KEY, msgID);
        args.putString(MSG_TYPE_KEY, messageType);
        args.putSerializable(OPEN_MODE_KEY, NewReadMsgActivity.OpenMode.READ);
        NewReadMsgFragment fragment = new NewReadMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * NEW mode always uses message type "2", which makes initViews prefill the email field from
     * MSG_MAIL_KEY.
     */
    public static NewReadMsgFragment newInstanceNewMsg(String modelId ,String destinEmail) {

        Bundle args = new Bundle();
        args.putString(MODEL_ID_KEY, modelId);
        args.putString(MSG_TYPE_KEY, "2");
        args.putString(MSG_MAIL_KEY, destinEmail);
        args.putSerializable(OPEN_MODE_KEY, NewReadMsgActivity.OpenMode.NEW);
        NewReadMsgFragment fragment = new NewReadMsgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg_detail, container, false);
    }

    public void setListener(Listener listener){
        mCallback = listener;
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageType = getArguments().getString(MSG_TYPE_KEY);
        Log.d(TAG, "Message Type: " + messageType);
        initViews(view);

        // This registers the fragment as the activity's mCallback, so a back press with the editor
        // open reaches clickOk on this instance.
        mCallback.callclickOk(this);


        NewReadMsgActivity.OpenMode openMode = (NewReadMsgActivity.OpenMode) getArguments().getSerializable(OPEN_MODE_KEY);
        switch (openMode) {
            case READ:
                receivedLayout.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                String msgId = getArguments().getString(MSG_ID_KEY);
                // The reply and view-model buttons stay disabled until this load succeeds and
                // updateViews fills their targets.
                loadDataFromServer(msgId);
                break;
            case NEW:
                newLayout.setVisibility(View.VISIBLE);
                modelId = getArguments().getString(MODEL_ID_KEY);
                // The model's name and photo only decorate the form; sending uses modelId directly
                // and does not wait for this call.
                getObjectDetail(modelId);
                break;
        }
    }

    private void getObjectDetail(String modelId) {
        String token = UserSessionManager.getInstance().getToken(getContext());
        // The model id is appended to a path string, so an id of "42" requests "/model/42".
        Call<BasicResponse<ObjectDetail>> call = ApiAdapterBuilder.getApiAdapter().getObjectDetail(token, "/model/" + modelId);
        // The callback is built from getContext() at the time of the call; onSuccess reads
        // getActivity() later, and returns when the fragment has been detached.
        call.enqueue(new SafariCallback<ObjectDetail>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<ObjectDetail>> call, Response<BasicResponse<ObjectDetail>> response) {
                if (getActivity() == null) return;
                msgTitle.setText(response.body().response.name);
                // Shows only the first photo; a model without photos shows none.
                if (response.body().response.photoList.size() > 0)
                    Picasso.with(getActivity()).load(response.body().response.photoList.get(0).url).into(msgImage);
            }

            @Override
            public void onResponseKO(Call<BasicResponse<ObjectDetail>> call, Response<BasicResponse<ObjectDetail>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<ObjectDetail>> call, Throwable t) {

            }
        });

    }

    private void initViews(View view) {

        newLayout = (RelativeLayout) view.findViewById(R.id.new_msg_layout);
        receivedLayout = (RelativeLayout) view.findViewById(R.id.received_msg_layout);
        sendButton = (ImageView) view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes on if either field has text. checkFieldValid then requires both a
                // non-empty message and a valid email.
                if (!msgEmail.getText().equals("") || !msgText.getText().equals(""))
                sendMessage();

            }
        });

        msgTitle = (TextView) view.findViewById(R.id.msg_title);
        msgImage = (ImageView) view.findViewById(R.id.msg_image);
        msgEmail = (FieldView) view.findViewById(R.id.email_msg_field);
        msgText = (FieldView) view.findViewById(R.id.text_msg_field);
        msgTextNewLay = (EditText) view.findViewById(R.id.text_msg_new_lay);
        newLayTextMsg = (RelativeLayout) view.findViewById(R.id.new_msg_lay_text_msg);
        clicknewlay = (RelativeLayout) view.findViewById(R.id.click_new_lay);

        msgTitleR = (TextView) view.findViewById(R.id.rcvd_msg_title);
        msgImageR = (ImageView) view.findViewById(R.id.rcvd_msg_image);
        msgTextR = (TextView) view.findViewById(R.id.rcvd_msg_text);
        avatarImageR =(ImageView) view.findViewById(R.id.rcvd_avatar_img);
        userNameR =(TextView) view.findViewById(R.id.rcvd_msg_name);
        datemsgR =(TextView) view.findViewById(R.id.rcvd_msg_date);
        viewModelR =(Button) view.findViewById(R.id.rcvd_msg_view_model);
        replyR =(Button) view.findViewById(R.id.rcvd_msg_reply);

        viewModelR.setEnabled(false);
        replyR.setEnabled(false);
        msgEmail.setEditInputMail();
        msgEmail.setImeDone();
        msgEmail.setEvidentCursor();
        msgText.setEvidentCursor();
        // The overlay editor's selection color comes from app resources, so it needs the fragment
        // attached when the view is built.
        msgTextNewLay.setHighlightColor(getResources().getColor(R.color.yellow_green));


        // Type "1" hides the reply button for good. updateViews re-enables it later but does not
        // make it visible again.
        if (messageType.equals("1")){
            replyR.setVisibility(View.GONE);
            replyR.setEnabled(false);
        }
        // Type "2" prefills the recipient from the arguments. Only newInstanceNewMsg stores that
        // value.
        if (messageType.equals("2")){
            destinMail = getArguments().getString(MSG_MAIL_KEY);
            msgEmail.setText(destinMail);
        }
        initButton(view);
    }

    private void initButton(View v) {

        clicknewlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only NEW mode opens the overlay; a tap in READ mode matches no case and does
                // nothing.
                NewReadMsgActivity.OpenMode openMode = (NewReadMsgActivity.OpenMode) getArguments().getSerializable(OPEN_MODE_KEY);
                switch (openMode) {
                    case NEW:
                        // Seeds the editor with what is already in the field, so reopening the
                        // overlay continues the earlier text.
                        if (!msgText.getText().isEmpty()) {

                            msgTextNewLay.setText(msgText.getText());
                        }
                        newLayTextMsg.setVisibility(View.VISIBLE);
                        NewReadMsgActivity.showcheck();
                        // The focus request is posted to run after the overlay has just been made
                        // visible, not in the same click handler.
                        newLayTextMsg.post(new Runnable() {
                            @Override
                            public void run() {
                                newLayTextMsg.requestFocus();
                            }
                        });
                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInputFromWindow(newLayTextMsg.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);

                        // From here until the overlay closes, the activity's back press calls
                        // clickOk instead of navigating.
                        NewReadMsgActivity.extended = true;
                        break;
                }

            }
        });

        // okcheck is static on the activity, so each fragment that builds its view takes over this
        // click handler from any earlier one.
        NewReadMsgActivity.okcheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NewReadMsgActivity.extended = false;
                if (getArguments().getSerializable(OPEN_MODE_KEY) == NewReadMsgActivity.OpenMode.NEW){
                    if (!(String.valueOf(msgTextNewLay.getText()).isEmpty())){

                        msgText.setText(String.valueOf(msgTextNewLay.getText()));

                    }
                }
                newLayTextMsg.setVisibility(View.GONE);
                NewReadMsgActivity.hidecheck(getActivity());



                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(newLayTextMsg.getWindowToken(), 0);

            }
        });

        viewModelR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // idmodel is only non-null after updateViews; the button stays disabled until
                // then.
                startActivity(MyOnoDetailActivity.getIntent(getContext(),idmodel,"","D3MSG"));
            }
        });

        replyR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Replying starts a fresh NEW flow in another activity, so the user picks a model
                // again for the reply.
                startActivity(NewReadMsgActivity.getIntentNewMessage(getContext(),destinReply));
            }
        });



    }

    private void sendMessage() {
        // Invalid fields show their errors and no dialog opens. The server is called only after
        // the user confirms.
        if (checkFieldValid()) {
            D3MsgDialogBuilder.openDialog(getActivity(), new D3MsgDialogBuilder.Listener() {
                @Override
                public void onOkClick() {
                    makeSendMessageCall();
                }
            });
        }
    }

    private void makeSendMessageCall() {
        String token = UserSessionManager.getInstance().getToken(getContext());
        // The email is already trimmed by checkFieldValid. modelId is the one from the arguments,
        // not from the fetched model detail.
        SendMessageCall sendMessageCall = new SendMessageCall(String.valueOf(msgEmail.getText()), modelId, String.valueOf(msgText.getText()));
        Call<BasicResponse<EmptyResponse>> call = ApiAdapterBuilder.getApiAdapter().sendMessage(token, sendMessageCall);
        call.enqueue(new SafariCallback<EmptyResponse>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<EmptyResponse>> call, Response<BasicResponse<EmptyResponse>> response) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), R.string.message_sent_toast, Toast.LENGTH_SHORT).show();
                // A successful send closes the whole host activity, model list included when one
                // is beneath.
                getActivity().finish();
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
     * Both checks always run, so both fields can show an error at once. Errors from an earlier
     * attempt are cleared first.
     */
    private boolean checkFieldValid() {
        boolean formValid = true;
        // The trimmed address is written back into the field, so the user sees it and the later
        // send uses it.
        msgEmail.setText(trimMail(String.valueOf(msgEmail.getText())));
        msgText.setStatusError(false);
        msgEmail.setStatusError(false);

        if (msgText.isEmpty()) {
            msgText.setStatusError(true);
            formValid = false;
        }
        if (!AuthenticationUtil.isEmailValid(msgEmail)) {
            msgEmail.setStatusError(true);
            formValid = false;
        }
        return formValid;
    }

    private String trimMail(String mail) {
        String destin = mail;
        while (!destin.isEmpty() && destin.charAt(0) == ' ')
            destin = destin.substring(1);
        while (!destin.isEmpty() && destin.charAt(destin.length() - 1) == ' ')
            destin = destin.substring(0, destin.length() - 1);
        return destin;
    }

    private void loadDataFromServer(String msgID) {
        String token = UserSessionManager.getInstance().getToken(getContext());
        // The message id is appended to a path string, so an id of "7" requests "/message/7".
        Call<BasicResponse<MessageDetail>> call = ApiAdapterBuilder.getApiAdapter().getMessageDetail(token, "/message/" + msgID);
        call.enqueue(new SafariCallback<MessageDetail>(getContext(), true, true) {
            @Override
            public void onSuccess(Call<BasicResponse<MessageDetail>> call, Response<BasicResponse<MessageDetail>> response) {
                if (getActivity() == null) return;
                messageDetail = response.body().response;
                updateViews();
            }

            @Override
            public void onResponseKO(Call<BasicResponse<MessageDetail>> call, Response<BasicResponse<MessageDetail>> response) {

            }

            @Override
            public void onFail(Call<BasicResponse<MessageDetail>> call, Throwable t) {

            }
        });

    }

    /**
     * Runs only after a successful load, so messageDetail is non-null here. String.valueOf keeps
     * the stored id and email as strings before both buttons are enabled.
     */
    private void updateViews() {
        msgTitleR.setText(messageDetail.modelName);
        Picasso.with(getActivity()).load(messageDetail.modelPhoto).into(msgImageR);
        msgTextR.setText(messageDetail.text);
        // The created value goes through String.valueOf before DateUtil formats it for display.
        datemsgR.setText(DateUtil.getDateformatted(String.valueOf(messageDetail.created)));
        userNameR.setText(messageDetail.username);
        Picasso.with(getActivity()).load(messageDetail.userPhoto).into(avatarImageR);
        idmodel =String.valueOf(messageDetail.idModel);
        destinReply = String.valueOf(messageDetail.email);
        viewModelR.setEnabled(true);
        replyR.setEnabled(true);

    }

    /**
     * Hides the check and the keyboard when the fragment leaves, for example when the activity
     * finishes after a send.
     */
    @Override
    public void onDetach() {
        NewReadMsgActivity.hidecheck(getActivity());

        super.onDetach();

    }



    /**
     * The host implements this to learn which fragment instance to call back. The fragment passes
     * itself from onViewCreated.
     */
    public interface Listener {
        public void callclickOk(NewReadMsgFragment newReadMsgFragment);
    }
}
