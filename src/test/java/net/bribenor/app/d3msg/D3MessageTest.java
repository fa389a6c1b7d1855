/*
 * Tests the 3D message screens against the stub server's seeded messages. Covered: the received
 * and sent lists on HomeActivity's message page, reading in NewReadMsgActivity, writing with a
 * chosen model, multi-select delete, rotation, answers that arrive after a screen is left, and the
 * composer's checks. openList opens the page and waits for a tab's row count. row() lays out a
 * RecyclerView so that its rows exist as views. message() looks a message up in the server's state
 * under its monitor, so the tests can check what each action stored.
 */
package net.bribenor.app.d3msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.bribenor.app.R;
import net.bribenor.app.StandInTest;
import net.bribenor.app.d3msg.newmessage.NewReadMsgActivity;
import net.bribenor.app.home.HomeActivity;
import net.bribenor.app.myono.MyOnoListFragment;
import net.bribenor.app.myono.detail.MyOnoDetailActivity;
import net.bribenor.resources.views.FieldView;
import net.bribenor.stub.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The 3D message jobs against the stand-in web service: the lists in HomeActivity's message page,
 * reading, writing and deleting. Seed: Marco sent Anna messages 1 (read) and 3 (unread), Anna sent
 * Marco message 2.
 */
public class D3MessageTest extends StandInTest {

    /** Opens the message page from home's toolbar and waits for the tab's list (0 received, 1 sent). */
    private RecyclerView openList(HomeActivity home, int tab, int count) throws Exception {
        home.findViewById(R.id.navigation_toolbar_container).performClick();
        // Lets the fragment transaction started by the toolbar click commit before the fragments
        // are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment page = null;
        // The message page is found by type among home's fragments. If the click did not open it,
        // page stays null and the next line fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof D3MessageContainerFragment) page = f;
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each
        // page, so tab 0 is the received list and tab 1 the sent list.
        Fragment list = page.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.d3_msg_view_pager + ":" + tab);
        final RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.recycler_view);
        // Rows arrive from the server asynchronously. For Anna the seed gives 2 received messages
        // and 1 sent message.
        waitUntil(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out. An exact 1080
        // by 1920 size gives room for the rows these tests use. A position outside the laid-out
        // rows returns null and the call fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches from the decor view, so views of the whole window, the toolbar included, can be
        // found.
        return text(a.getWindow().getDecorView(), id);
    }

    private State.Message message(int id) {
        synchronized (server.getState()) {
            // Returns null when no message has that id.
            for (State.Message m : server.getState().messages) if (m.id == id) return m;
        }
        return null;
    }

    @Test
    public void receivedMessageIsListedReadAndLowersBadge() throws Exception {
        logIn(ANNA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        final TextView badge = (TextView) home.get().findViewById(R.id.notification_number);
        // The badge counts Anna's unread received messages: only message 3, so "1".
        waitUntil(() -> "1".equals(badge.getText().toString()));

        RecyclerView received = openList(home.get(), 0, 2);
        assertEquals("3D Messages", text(home.get(), R.id.toolbar_title));
        home.get().findViewById(R.id.new_msg_button).performClick();
        assertEquals(NewReadMsgActivity.OpenMode.NEW, shadowOf(home.get()).getNextStartedActivity().getSerializableExtra("OPEN_MODE_KEY"));
        View first = row(received, 0);
        // The first received row is Marco's knight message.
        assertEquals("Marco Bianchi", text(first, R.id.name_user));
        // the preview keeps 39 characters of a long text
        assertEquals("Hi Anna, have a look at my chess knight...", text(first, R.id.text_d3_msg));
        first.performClick();
        Intent read = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(NewReadMsgActivity.class.getName(), read.getComponent().getClassName());

        ActivityController<NewReadMsgActivity> detail = Robolectric.buildActivity(NewReadMsgActivity.class, read).setup();
        final Activity a = detail.get();
        // The message body is loaded after the screen opens, so the test waits for non-empty text.
        waitUntil(() -> text(a, R.id.rcvd_msg_text).length() > 0);
        assertEquals("Hi Anna, have a look at my chess knight!", text(a, R.id.rcvd_msg_text));
        assertEquals("Chess Knight", text(a, R.id.rcvd_msg_title));
        // Viewing the model opens MyOnoDetailActivity with the message's model id m2.
        a.findViewById(R.id.rcvd_msg_view_model).performClick();
        Intent model = shadowOf(a).getNextStartedActivity();
        assertEquals(MyOnoDetailActivity.class.getName(), model.getComponent().getClassName());
        assertEquals("m2", model.getStringExtra("OBJECT_ID_KEY"));
        // A reply opens a new message in NEW mode, addressed to the sender, Marco.
        a.findViewById(R.id.rcvd_msg_reply).performClick();
        Intent reply = shadowOf(a).getNextStartedActivity();
        assertEquals(NewReadMsgActivity.OpenMode.NEW, reply.getSerializableExtra("OPEN_MODE_KEY"));
        assertEquals(MARCO, reply.getStringExtra("MSG_DESTIN_KEY"));
        detail.pause().stop().destroy();

        // back home, the badge follows the read message
        home.pause().resume();
        // Pausing and resuming home makes it fetch the unread count again. Reading message 3
        // marked it read on the server, so the badge drops to "0".
        waitUntil(() -> "0".equals(badge.getText().toString()));
        assertTrue(message(3).read);

        // a sent message opens without reply
        home.get().onBackPressed();
        // Back closes the message page. Reopening it on tab 1 shows Anna's single sent message,
        // message 2.
        row(openList(home.get(), 1, 1), 0).performClick();
        ActivityController<NewReadMsgActivity> sent = Robolectric.buildActivity(NewReadMsgActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        waitUntil(() -> text(sent.get(), R.id.rcvd_msg_text).equals("Thanks! Here is my owl."));
        // A message the user sent has no reply button.
        assertEquals(View.GONE, sent.get().findViewById(R.id.rcvd_msg_reply).getVisibility());
        sent.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    @Test
    public void messageSentFromOneAccountArrivesAtTheOther() throws Exception {
        logIn(ANNA);
        // as a reply to Marco opens it
        Intent intent = NewReadMsgActivity.getIntentNewMessage(RuntimeEnvironment.getApplication(), MARCO);
        // With an address but no model, the composer first lists Anna's models in
        // MyOnoListFragment. Clicking a row's overlay chooses that model and fills the title.
        ActivityController<NewReadMsgActivity> c = Robolectric.buildActivity(NewReadMsgActivity.class, intent).setup();
        final AppCompatActivity a = c.get();
        Fragment models = a.getSupportFragmentManager().findFragmentByTag(MyOnoListFragment.TAG);
        final RecyclerView rv = (RecyclerView) models.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        row(rv, 0).findViewById(R.id.overlay).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitUntil(() -> text(a, R.id.msg_title).equals("Chess Knight"));

        assertEquals(MARCO, ((FieldView) a.findViewById(R.id.email_msg_field)).getText());
        ((FieldView) a.findViewById(R.id.text_msg_field)).setText("Printed your knight, looks great");
        a.findViewById(R.id.send_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Send first opens a confirmation dialog. Its send_msg view is what makes the call.
        confirm.findViewById(R.id.send_msg).performClick();
        waitUntil(a::isFinishing);
        // Success both finishes the composer and shows this toast.
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());

        // The server gives new messages ids from nextId, so nextId - 1 is the message just stored.
        State.Message m = message(server.getState().nextId - 1);
        assertEquals(server.getState().account(MARCO).id, m.toId);
        assertEquals(server.getState().account(ANNA).id, m.fromId);
        assertEquals("m2", m.modelId);
        assertEquals("Printed your knight, looks great", m.text);
        c.pause().stop().destroy();
    }

    @Test
    public void multiselectDeleteRemovesTheSelectedMessages() throws Exception {
        logIn(ANNA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView received = openList(home.get(), 0, 2);
        // A long press starts selection with row 0. Clicking row 1 adds it (2 selected), and
        // clicking row 0 again removes it (1), leaving only row 1 selected.
        assertTrue(row(received, 0).performLongClick());
        row(received, 1).performClick();
        TextView counter = (TextView) home.get().findViewById(R.id.number_of_selected);
        assertEquals("2", counter.getText().toString());
        row(received, 0).performClick();
        assertEquals("1", counter.getText().toString());

        home.get().findViewById(R.id.delete_button).performClick();
        // The delete button opens a confirmation dialog. delete_now_layout confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_now_layout).performClick();
        waitUntil(() -> received.getAdapter().getItemCount() == 1);
        // Row 1 was message 1. Deleting from the received list only flags deletedByReceiver, and
        // message 3 keeps its flag clear.
        assertTrue(message(1).deletedByReceiver);
        assertFalse(message(3).deletedByReceiver);

        // the last one, then the empty notice
        assertTrue(row(received, 0).performLongClick());
        home.get().findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_now_layout).performClick();
        waitUntil(() -> received.getAdapter().getItemCount() == 0);
        assertTrue(message(3).deletedByReceiver);
        // When the list is empty, the notice in the list's parent becomes visible.
        assertEquals(View.VISIBLE, ((View) received.getParent()).findViewById(R.id.no_msg_container).getVisibility());
        home.pause().stop().destroy();
    }

    @Test
    public void selectionKeepsItsMessagesWhenTheListReloads() throws Exception {
        logIn(ANNA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView received = openList(home.get(), 0, 2);
        assertTrue(row(received, 0).performLongClick());
        // Marco writes again while message 3 is picked; the list reloads with it on top
        State.Message newer = new State.Message();
        synchronized (server.getState()) {
            // A new message from Marco to Anna is added under the lock with a fresh id. Its
            // current creation time puts it at the top, moving message 3 down a position.
            newer.id = Integer.parseInt(server.getState().newId());
            newer.fromId = message(3).fromId;
            newer.toId = message(3).toId;
            newer.text = "One more";
            newer.created = System.currentTimeMillis();
            server.getState().messages.add(newer);
        }
        home.pause().resume();
        // After the reload, message 3 is no longer at position 0. Deleting must therefore hit
        // message 3, which the selection follows, not the newer message now at its old position.
        waitUntil(() -> received.getAdapter().getItemCount() == 3);
        home.get().findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_now_layout).performClick();
        waitUntil(() -> received.getAdapter().getItemCount() == 2);
        assertTrue(message(3).deletedByReceiver);
        assertFalse(message(newer.id).deletedByReceiver);
        home.pause().stop().destroy();
    }

    @Test
    public void readScreenSurvivesRotation() throws Exception {
        logIn(ANNA);
        ActivityController<NewReadMsgActivity> c = Robolectric.buildActivity(NewReadMsgActivity.class,
                NewReadMsgActivity.getIntentReadMsg(RuntimeEnvironment.getApplication(), "3", "0")).setup();
        waitUntil(() -> text(c.get(), R.id.rcvd_msg_text).length() > 0);
        // recreate runs the activity through a configuration change, as a rotation does. The text
        // must load again, and the screen must hold exactly one fragment rather than a second copy
        // added on top.
        c.recreate();
        waitUntil(() -> text(c.get(), R.id.rcvd_msg_text).length() > 0);
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().size());
        c.pause().stop().destroy();
    }

    /** The stand-in answers each call once its screen is gone; the answer must not crash the app. */
    @Test
    public void answersAfterLeavingAreDropped() throws Exception {
        logIn(ANNA);
        // a message sent, its screen left before the stand-in confirms it
        ActivityController<NewReadMsgActivity> c = Robolectric.buildActivity(NewReadMsgActivity.class,
                NewReadMsgActivity.getIntentNewMessageAfterChoose(RuntimeEnvironment.getApplication(), MARCO, "m1")).setup();
        waitUntil(() -> text(c.get(), R.id.msg_title).equals("Little Owl"));
        ((FieldView) c.get().findViewById(R.id.text_msg_field)).setText("Hello");
        c.get().findViewById(R.id.send_button).performClick();
        // leaveBeforeTheAnswer holds the server's answer to the send while the composer is
        // destroyed, then lets the answer arrive at a screen that no longer exists.
        leaveBeforeTheAnswer(ShadowDialog.getLatestDialog().findViewById(R.id.send_msg), () -> c.pause().stop().destroy());

        // a message deleted from the list, which is left before the stand-in confirms it
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Selects the first received message, so the delete below has something to confirm.
        assertTrue(row(openList(home.get(), 0, 2), 0).performLongClick());
        home.get().findViewById(R.id.delete_button).performClick();
        leaveBeforeTheAnswer(ShadowDialog.getLatestDialog().findViewById(R.id.delete_now_layout), () -> home.pause().stop().destroy());
    }

    @Test
    public void composerChecksAddressAndText() throws Exception {
        logIn(ANNA);
        // An empty destination starts the composer with model m1 chosen and the address field
        // blank.
        Intent intent = NewReadMsgActivity.getIntentNewMessageAfterChoose(RuntimeEnvironment.getApplication(), "", "m1");
        ActivityController<NewReadMsgActivity> c = Robolectric.buildActivity(NewReadMsgActivity.class, intent).setup();
        final Activity a = c.get();
        waitUntil(() -> text(a, R.id.msg_title).equals("Little Owl"));
        FieldView email = (FieldView) a.findViewById(R.id.email_msg_field);
        FieldView body = (FieldView) a.findViewById(R.id.text_msg_field);
        // The message count before sending, used to prove that a refused message is not stored.
        int before = server.getState().messages.size();

        // nothing written: the button does nothing
        ShadowDialog.reset();
        // Resetting ShadowDialog first ensures that a null latest dialog means this click opened
        // none.
        a.findViewById(R.id.send_button).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // With both fields empty, the click shows no confirmation and marks no field.
        assertEquals(View.INVISIBLE, email.findViewById(R.id.error_image_view).getVisibility());

        // an address without text: the text is marked
        email.setText(MARCO);
        a.findViewById(R.id.send_button).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.INVISIBLE, email.findViewById(R.id.error_image_view).getVisibility());
        // With an address but no text, only the text field is marked.
        assertEquals(View.VISIBLE, body.findViewById(R.id.error_image_view).getVisibility());

        // the text is written in the larger box and brought back with the check mark
        a.findViewById(R.id.click_new_lay).performClick();
        // This opens the larger text box that multi-line text is written in.
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_msg_lay_text_msg).getVisibility());
        ((EditText) a.findViewById(R.id.text_msg_new_lay)).setText("Line one\nLine two");
        // The check mark copies the larger box's text, line break included, into the text field
        // and hides the box.
        a.findViewById(R.id.ok_checked).performClick();
        assertEquals("Line one\nLine two", body.getText());
        assertEquals(View.GONE, a.findViewById(R.id.new_msg_lay_text_msg).getVisibility());

        // a malformed address is marked, the text no longer
        email.setText("marco@");
        a.findViewById(R.id.send_button).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // "marco@" fails the address check. The text, now filled, is no longer marked.
        assertEquals(View.VISIBLE, email.findViewById(R.id.error_image_view).getVisibility());
        assertEquals(View.INVISIBLE, body.findViewById(R.id.error_image_view).getVisibility());

        // a well-formed address with no account: trimmed, confirmed, refused by the service
        email.setText("  nobody@example.com ");
        a.findViewById(R.id.send_button).performClick();
        // The surrounding spaces are trimmed from the address before the confirmation dialog
        // opens.
        assertEquals("nobody@example.com", email.getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.send_msg).performClick();
        // The server refuses an address with no account. The composer shows the toast and stays
        // open, and the message count is unchanged.
        waitUntil(() -> "No account has this e-mail address".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(before, server.getState().messages.size());
        c.pause().stop().destroy();
    }
}
